/*
 * Pairs one article of a book with an integer status; the nested Article holds its titles, link,
 * summary, thumbnails, length, read count and trial and finished flags.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

/**
 * 获取书所对应的文章目录结构
 */
public class BookArticle extends Model {

    public Article article;

    public int status;

    /**
     * Static nested, so it can be built without a BookArticle.
     */
    public static class Article extends Model {

        public String titleEn;

        public String nameCn;

        public String url;

        public String summary;

        public boolean isFinished;

        public boolean isTrial;

        public int length;

        public int intensity;

        public String thumbnailSmall;

        public String thumbnailLarge;

        /**
         * 被阅读的人数
         */
        public int timesRead;

        public long id;

        public String titleCn;

        public String gradeInfo;

    }

}

/*
 * Model pairing an integer status with a nested Article record that holds one article's id, grade
 * info, URL, two titles, summary, two thumbnail strings, a read count, trial and finished flags,
 * and a length.
 */
package com.solvilix.commons.reader.model;

import com.solvilix.model.Model;

public class BookArticle extends Model {

    public int status;
    public Article article;

    public static class Article extends Model {

        public int id;
        public String gradeInfo;
        public String url;
        public String titleCn;
        public String titleEn;
        public String summary;
        public String thumbnailLarge;
        public String thumbnailSmall;
        public int timesRead;
        public boolean isTrial;
        public boolean isFinished;
        public int length;
    }
}

/*
 * Plain data holder for one article: its ids, titles, English text, audio length, reading state,
 * notes, like flag and the source it came from.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.Map;

public class ArticleContent extends Model {

    public long id;

    public long bookId;

    public String titleCn;

    public String titleEn;
    
    public String contentEn;
    
    public String originalUrl;

    public int length;

    public long audioLength;

    public String bookCoverUrl;

    public boolean isFinished;

    public int status;

    public int version;

    public int quizType;

    public int minUsedSeconds;

    public int intensity;

    public int lastReadTime;

    public String summary;

    public String thumbnailSmall;

    public String lastReadSentence;

    /**
     * String keys mapped to integer values; null unless assigned.
     */
    public Map<String, Integer> notes;

    /**
     * Starts as an empty ArticleSource, so reading source fields does not hit null unless the
     * field is replaced.
     */
    public ArticleSource source = new ArticleSource();

    public boolean isLiked;


    /**
     * Non-static inner class, so each instance belongs to an enclosing ArticleContent.
     */
    public class ArticleSource extends Model {

        public String nameEn;

        public String nameCn;

        public String logoUrl;

        public boolean availableInChina;

    }

}

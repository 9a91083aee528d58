package com.solvilix.reader.model;

/**
 * Plain holder for one stored article: id, link, title and update time.
 */
public class ArticleRecord {

    public long recordId;
    public String link;
    public String title;
    public long updatedAt;
}

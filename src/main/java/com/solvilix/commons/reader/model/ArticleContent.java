/*
 * Public-field data holder extending Model, carrying an article's identifiers, titles, body text,
 * summary, several integer counters and two per-user boolean flags.
 */
package com.solvilix.commons.reader.model;

import com.solvilix.model.Model;

public class ArticleContent extends Model {

    public String id;
    public String originalUrl;
    public int status;
    public int length;
    public int minUsedSeconds;
    public int intensity;
    public String titleCn;
    public String titleEn;
    public String content;
    public String summary;
    public boolean isLiked;
    public boolean isFinished;

}

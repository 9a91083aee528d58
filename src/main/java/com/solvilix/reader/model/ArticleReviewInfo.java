/*
 * Plain holder of an article ID, image URL, title and book ID, with public fields and no logic.
 */
package com.solvilix.reader.model;

public class ArticleReviewInfo {
    public long articleId;

    public String imgUrl;

    public String title;

    public long bookId;
}

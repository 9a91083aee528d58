package com.solvilix.reader.event;

import com.solvilix.biz.common.BizBaseModule;

/**
 * Event carrying the book and article ids of an article the user has finished reading.
 */
public class ArticleFinishedEvent extends BizBaseModule {

    private long bookId;

    private long articleId;

    public ArticleFinishedEvent(long bookId, long articleId) {
        this.bookId = bookId;
        this.articleId = articleId;
    }

    public long getBookId() {
        return bookId;
    }

    public long getArticleId() {
        return articleId;
    }
}

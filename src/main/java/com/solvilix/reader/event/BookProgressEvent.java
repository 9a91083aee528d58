package com.solvilix.reader.event;

import com.solvilix.biz.common.BizBaseModule;

/**
 * Event carrying the id of a book whose reading progress moved on by one article.
 */
public class BookProgressEvent extends BizBaseModule {

    private long bookId;

    public BookProgressEvent(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }
}

/*
 * Event object that carries one book id, fixed at construction and read through getBookId.
 */
package com.solvilix.reader.event;

import com.solvilix.biz.common.BizBaseModule;

public class BookIdEvent extends BizBaseModule {

    private long bookId;

    public BookIdEvent(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }
}

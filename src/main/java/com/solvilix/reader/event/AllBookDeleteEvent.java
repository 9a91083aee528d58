/*
 * Event that carries one book ID, fixed at construction and read back through getBookId.
 */
package com.solvilix.reader.event;

import com.solvilix.model.Event;

public class AllBookDeleteEvent extends Event{
    private long bookId;

    public AllBookDeleteEvent(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }
}

/*
 * Event carrying a book ID and an article ID, both fixed when it is created and exposed through
 * plain getters.
 */
package com.solvilix.reader.event;

import com.solvilix.model.Event;

public class FinishReadingEvent extends Event {
    private long mBookId;
    private long mArticleId;

    public FinishReadingEvent(long bookId, long articleId) {
        mBookId = bookId;
        mArticleId = articleId;
    }

    public long getBookId() {
        return mBookId;
    }

    public long getArticleId() {
        return mArticleId;
    }
}

/*
 * Event that wraps a single BookCommentPage.Comment given at construction and returns that same
 * reference from getComment.
 */
package com.solvilix.reader.event;

import com.solvilix.model.Event;
import com.solvilix.reader.model.BookCommentPage;

public class BookCommentEvent extends Event {

    private BookCommentPage.Comment comment;

    public BookCommentEvent(BookCommentPage.Comment comment) {
        this.comment = comment;
    }

    public BookCommentPage.Comment getComment() {
        return comment;
    }
}

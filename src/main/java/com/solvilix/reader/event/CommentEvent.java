/*
 * Event object that wraps one BookCommentPage.Comment, set in the constructor and returned
 * unchanged by getComment.
 */
package com.solvilix.reader.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.reader.model.BookCommentPage;

public class CommentEvent extends BizBaseModule {

    private BookCommentPage.Comment comment;

    public CommentEvent(BookCommentPage.Comment comment) {
        this.comment = comment;
    }

    public BookCommentPage.Comment getComment() {
        return comment;
    }
}

/*
 * Carries a new comment count for the answer whose id is eventId; AskAnswerEntranceActivity
 * applies it only when that id matches its loaded answer.
 */
package com.solvilix.biz.askanswer.event;

import com.solvilix.biz.common.BizBaseModule;

public class CommentCountEvent extends BizBaseModule {

    private int numComment;
    private String eventId;

    public CommentCountEvent(String eventId, int numComment) {
        this.eventId = eventId;
        this.numComment = numComment;
    }

    public int getNumComment() {
        return numComment;
    }

    public String getEventId() {
        return eventId;
    }
}

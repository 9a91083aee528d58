package com.solvilix.biz.askanswer.event;

/**
 * Posted by the detail screen after a vote on the answer. It is a VoteEvent, so the entrance's
 * VoteEvent handler receives it.
 */
public class AnswerVoteEvent extends VoteEvent {

    public AnswerVoteEvent(String id, int numVote, boolean voted) {
        super(id, numVote, voted);
    }
}

package com.solvilix.biz.askanswer.event;

import com.solvilix.biz.common.BizBaseModule;

/**
 * The vote state and count of the answer whose id is id, for screens that show that answer.
 */
public class VoteEvent extends BizBaseModule {

    private String id;
    private int numVote;
    private boolean voted;

    public VoteEvent(String id, int numVote, boolean voted) {
        this.id = id;
        this.numVote = numVote;
        this.voted = voted;
    }

    public String getId() {
        return id;
    }

    public int getNumVote() {
        return numVote;
    }

    public boolean isVoted() {
        return voted;
    }
}

package com.solvilix.community.model;

/**
 * A pending group notice (its text and time, from the newer model), naming the team it came from.
 */
public class GroupNotice extends com.solvilix.biz.common.model.GroupNotice {
    public long teamId;
}

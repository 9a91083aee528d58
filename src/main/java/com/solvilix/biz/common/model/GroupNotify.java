package com.solvilix.biz.common.model;

/**
 * What a group notification is about: a new thread, a team badge, or a broadcast notice. An empty
 * one opens the group home.
 */
public class GroupNotify {

    private boolean hasNewTopic;
    private boolean hasGroupBadgeNotify;
    private boolean hasBroadcast;

    public void setHasNewTopic(boolean hasNewTopic) {
        this.hasNewTopic = hasNewTopic;
    }

    public void setHasGroupBadgeNotify(boolean hasGroupBadgeNotify) {
        this.hasGroupBadgeNotify = hasGroupBadgeNotify;
    }

    public void setHasBroadcast(boolean hasBroadcast) {
        this.hasBroadcast = hasBroadcast;
    }

    public boolean isNewTopicNotify() {
        return hasNewTopic;
    }

    public boolean isGroupBadgeNotify() {
        return hasGroupBadgeNotify;
    }

    public boolean isBroadcastNotify() {
        return hasBroadcast;
    }
}

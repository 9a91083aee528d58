package com.solvilix.community.model;

/**
 * Which group notifications are pending; travels as JSON in the group screens' intents.
 */
public class GroupNotifyInfo {

    private boolean hasNotice;
    private boolean hasNewTopic;

    public boolean hasNotice() {
        return hasNotice;
    }

    public void setHasNotice(boolean hasNotice) {
        this.hasNotice = hasNotice;
    }

    public boolean hasNewTopic() {
        return hasNewTopic;
    }

    public void setHasNewTopic(boolean hasNewTopic) {
        this.hasNewTopic = hasNewTopic;
    }
}

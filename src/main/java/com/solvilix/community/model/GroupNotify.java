/*
 * Holds two notice states, new topic and notice, each as a flag plus a long id, with getters and
 * setters. getInfo copies only the two flags into a new GroupNotifyInfo.
 */
package com.solvilix.community.model;

public class GroupNotify {
    
    private boolean hasNewTopic;
    private long newTopicNotifyId;
    
    private boolean hasNotice;
    private long noticeNotifyId;

    public boolean hasNewTopic() {
        return hasNewTopic;
    }

    public void setHasNewTopic(boolean hasNewTopic) {
        this.hasNewTopic = hasNewTopic;
    }

    public long getNewTopicNotifyId() {
        return newTopicNotifyId;
    }

    public void setNewTopicNotifyId(long newTopicNotifyId) {
        this.newTopicNotifyId = newTopicNotifyId;
    }

    public boolean hasNotice() {
        return hasNotice;
    }

    public void setHasNotice(boolean hasNotice) {
        this.hasNotice = hasNotice;
    }

    public long getNoticeNotifyId() {
        return noticeNotifyId;
    }

    public void setNoticeNotifyId(long noticeNotifyId) {
        this.noticeNotifyId = noticeNotifyId;
    }
    
    /**
     * Builds a fresh GroupNotifyInfo on each call and copies only the two flags into it. Later
     * changes to this object do not reach a returned instance through this method. The two ids are
     * not copied.
     */
    public GroupNotifyInfo getInfo() {
        final GroupNotifyInfo info = new GroupNotifyInfo();
        info.setHasNotice(hasNotice);
        info.setHasNewTopic(hasNewTopic);
        return info;
    }

}

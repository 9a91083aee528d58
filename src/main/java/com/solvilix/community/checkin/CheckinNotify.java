/*
 * Holds pending notification ids for four check-in notice kinds, where -1 means none is pending;
 * each has method tests that sentinel and each clean method resets it.
 */
package com.solvilix.community.checkin;

public class CheckinNotify {

    /**
     * Every id starts at -1, the value all has methods test against; passing -1 to a setter is the
     * same as cleaning that kind.
     */
    private long monthCalendarNotifyId = -1;
    private long favorNotifyId = -1;
    private long makupNotifyId = -1;
    private long commentNotifyId = -1;

    public long getMonthCalendarNotifyId() {
        return monthCalendarNotifyId;
    }

    public void setMonthCalendarNotifyId(long monthCalendarId) {
        this.monthCalendarNotifyId = monthCalendarId;
    }

    public long getFavorNotifyId() {
        return favorNotifyId;
    }

    public void setFavorNotifyId(long favorNotifyId) {
        this.favorNotifyId = favorNotifyId;
    }

    public long getMakupNotifyId() {
        return makupNotifyId;
    }

    public void setMakupNotifyId(long makupNotifyId) {
        this.makupNotifyId = makupNotifyId;
    }

    public long getCommentNotifyId() {
        return commentNotifyId;
    }

    public void setCommentNotifyId(long commentNotifyId) {
        this.commentNotifyId = commentNotifyId;
    }

    public boolean hasFavorNotify() {
        return favorNotifyId != -1L;
    }

    public boolean hasMakeupNotify() {
        return makupNotifyId != -1L;
    }

    public boolean hasCommentNotify() {
        return commentNotifyId != -1L;
    }

    public boolean hasMonthCalendarNotify() {
        return monthCalendarNotifyId != -1L;
    }

    /**
     * Month calendar notices are not counted here, and unlike the other three kinds they have no
     * clean method.
     */
    public boolean hasCheckinNotify() {
        return hasFavorNotify() || hasMakeupNotify() || hasCommentNotify();
    }

    public void cleanFavorNotify() {
        favorNotifyId = -1L;
    }

    public void cleanMakeupNotify() {
        makupNotifyId = -1L;
    }

    public void cleanCommentNotify() {
        commentNotifyId = -1L;
    }
}

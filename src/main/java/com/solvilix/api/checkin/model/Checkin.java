package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * A check-in.
 */
public class Checkin extends Model {

    public long id;

    public String checkinDate;

    public String userNote;

    public int numCheckinDays;

    /** The share texts of this check-in, one per channel. */
    public Msgs msgs;

    /** What the share links are resolved from. */
    public TrackObject trackObject;

    /** The study tasks of the day. */
    public List<CheckinReviewTask> tasks;

    public static class Msgs extends Model {
        public String weibo;
        public String wechat;
        public String qzone;

        public String getWeibo() {
            return weibo;
        }

        public String getWechat() {
            return wechat;
        }

        public String getQzone() {
            return qzone;
        }
    }

    public static class TrackObject extends Model {
        public String code;
        public String shareUrl;
        public long objectId;
    }
}

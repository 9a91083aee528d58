/*
 * Data holder for a check-in result: an id, share links and image, a user note, and per-platform
 * message lists, with getters that return the first message of each list.
 */
package com.solvilix.api.checkin.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

import java.util.List;

public class TimeMachineCheckin extends Model {
    public Msgs msgs;
    public ShareUrls shareUrls;
    public long id;
    public String shareImage;
    public String shareUrl;
    public String userNote;

    public static class Msgs extends Model {
        public List<String> qzone;
        public List<String> wechat;
        public List<String> weibo;
    }

    /**
     * Each getter needs msgs and its list to be non-null and non-empty; a null throws
     * NullPointerException and an empty list throws IndexOutOfBoundsException.
     */
    public String getQZoneContent() {
        return msgs.qzone.get(0);
    }

    public String getWeChatContent() {
        return msgs.wechat.get(0);
    }

    public String getWeiBoContent() {
        return msgs.weibo.get(0);
    }
}

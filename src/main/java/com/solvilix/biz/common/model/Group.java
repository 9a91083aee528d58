/*
 * Describes a study group: its leader, share links, forum, tags, motto, images, quota, size,
 * points, rank, privy code and check-in rate.
 */
package com.solvilix.biz.common.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

/**
 * 学习小组资料
 */
public class Group extends Model {
    public String createTime;
    public ShareUrls shareUrls;
    public Leader leader;
    public String tags;
    public String motto;
    public String emblemUrl;
    public int teamType;
    public int quota;
    public int points;
    public int rank;
    public int size;
    public String description;
    public String qrcodeUrl;
    public String privyCode;
    /**
     * Held as a string rather than a number, so any arithmetic needs parsing first.
     */
    public String checkinRate;
    public Forum forum;
    public long id;
    public String name;
    public String promotionPicUrl;

    /**
     * Declared as an inner, non-static class, so each instance is bound to an enclosing Group.
     */
    public class Leader extends Model {

        public long id;
        public String nickname;
        public String username;
        public String avatar;
    }
}

/*
 * Group fields: identity, quota, emblem, leader, size, forum, tags, points, rank and motto.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class Group extends Model {

    /**
     * A non-static inner class with the same four fields as Author, but it is a separate type.
     */
    public class Leader extends Model {

        public String avatar;
        public long id;
        public String nickname;
        public String username;
    }

    public long id;
    public String name;
    public int quota;

    public String emblem;
    public String emblemUrl;

    public Leader leader;
    public int size;
    public String createTime;
    public Forum forum;
    public String description;
    public String tags;
    public int points;
    /**
     * Kept as a String, not a number.
     */
    public String checkinRate;
    public String motto;
    public int rank;
    public String promotionPicUrl;
}

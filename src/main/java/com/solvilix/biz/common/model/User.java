package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The signed-in user as the server sends it.
 */
public class User extends Model {

    public long userId;

    /** The id as a string, as the newer API sends it. */
    public String userIdStr;

    public String username;

    public String nickname;

    public String avatar;

    public boolean isStaff;

    /** The account still has a generated name or no password and should be completed. */
    public boolean changeNeeded;

    /** The social backend the account was made with ("weibo", "weixin"), empty otherwise. */
    public String backend;
}

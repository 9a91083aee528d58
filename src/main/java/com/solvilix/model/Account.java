/*
 * Account data that can be copied into a User record, either an existing one or a new one.
 */
package com.solvilix.model;

public class Account extends Model {
    public long id;
    public String nickname, avatar, username;
    public boolean isStaff = false;

    /**
     * Fills the given User, or a new one when null; isStaff is copied only into a newly created
     * User, while id, avatar, nickname and username are always overwritten.
     */
    public User updateUser(User user) {
        if (user == null) {
            user = new User();
            user.isStaff = isStaff;
        }
        user.userId = id;
        user.avatar = avatar;
        user.nickname = nickname;
        user.username = username;
        return user;
    }
}

/*
 * A user summary with a string id, built from a User by copying selected fields.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

public class UserV2 extends Model {
    public String username;
    public String nickname;
    public String avatar;
    public String userId;
    public boolean changeNeeded;
    public String backend;
    /**
     * Defaults to false, which also holds when buildFromUser gets a null user.
     */
    public boolean isStaff = false;

    /**
     * Always returns a new object; for a null user every field keeps its default, so strings are
     * null and both flags are false.
     */
    public static UserV2 buildFromUser(User user) {
        UserV2 userV2 = new UserV2();
        if (user != null) {
            userV2.username = user.username;
            userV2.isStaff = user.isStaff;
            userV2.nickname = user.nickname;
            userV2.avatar = user.avatar;
            // Takes the string form userIdStr, not a numeric id.
            userV2.userId = user.userIdStr;
            userV2.changeNeeded = user.changeNeeded;
            userV2.backend = user.backend;
        }
        return userV2;
    }
}

package com.solvilix.account;

import android.content.Context;

import com.solvilix.biz.common.UserPreferences;
import com.solvilix.model.Model;
import com.solvilix.model.User;

/**
 * The older core's view of the signed-in user. It is kept in UserPreferences, so the older and
 * the newer screens read the same user.
 */
public class UserCache {

    /** The cached user, or null when nobody is signed in. */
    public static User user(Context context) {
        if (!UserPreferences.hasUser(context)) {
            return null;
        }
        return Model.fromJson(Model.toJson(UserPreferences.getUser(context)), User.class);
    }

    public static User getUser(Context context) {
        return user(context);
    }

    /** The cached user's id, or -1 when nobody is signed in. */
    public static long userId(Context context) {
        User user = user(context);
        return user == null ? -1 : user.userId;
    }

    /** Stores the user; null clears the cache. */
    public static void update(Context context, User user) {
        if (user == null) {
            UserPreferences.clearUser(context);
        } else {
            UserPreferences.saveUser(context, user);
        }
    }

    public static void setNickname(Context context, String nickname) {
        UserPreferences.setNickname(context, nickname);
    }

    public static void updateAvatar(Context context, String avatar) {
        UserPreferences.setAvatar(context, avatar);
    }
}

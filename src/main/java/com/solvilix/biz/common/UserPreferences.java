/*
 * Reads and writes the signed-in user in shared preferences through Model's JSON conversion. Every
 * getter reloads and parses the stored JSON on each call, and the setters read the user, change
 * one field and save the whole user back. Ids come in a numeric form from User and a string form
 * from UserV2, and the id helpers fall back from one to the other.
 */
package com.solvilix.biz.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.model.UserV2;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps the signed-in user as JSON under "user_info_v2" in the "com.solvilix.common" preferences.
 */
public class UserPreferences {

    /**
     * A null user is ignored. commit writes synchronously, so the value is on disk when this
     * returns.
     */
    public static void saveUser(Context context, User user) {
        if (user != null) {
            String userJson = Model.toJson(user);
            SharedPreferences.Editor editor = context.getSharedPreferences("com.solvilix.common", 0)
                    .edit();
            editor.putString("user_info_v2", userJson);
            editor.commit();
        }
    }

    public static void clearUser(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.solvilix.common", 0)
                .edit();
        editor.remove("user_info_v2");
        editor.commit();
    }

    public static boolean hasUser(Context context) {
        return context.getSharedPreferences("com.solvilix.common", 0)
                .getString("user_info_v2", null) != null;
    }

    /**
     * With nothing stored, this returns a fresh User rather than null.
     */
    public static User getUser(Context context) {
        User user = new User();
        if (hasUser(context)) {
            String userJson = context.getSharedPreferences("com.solvilix.common", 0)
                    .getString("user_info_v2", null);
            user = Model.fromJson(userJson, User.class);
        }
        return user;
    }

    public static UserV2 getUserV2(Context context) {
        return UserV2.buildFromUser(getUser(context));
    }

    public static long getUserId(Context context) {
        return getUser(context) != null ? getUser(context).userId : -1L;
    }

    public static String getUserIdString(Context context) {
        return (getUser(context) != null ? getUserV2(context).userId : "");
    }

    public static void setAvatar(Context context, String avatar) {
        User user = getUser(context);
        if (user != null) {
            user.avatar = avatar;
            saveUser(context, user);
        }
    }

    public static void setNickname(Context context, String nickname) {
        User user = getUser(context);
        if (user != null) {
            user.nickname = nickname;
            saveUser(context, user);
        }
    }

    public static boolean isCurrentUser(Context context, String stringId) {
        boolean isCurrent = false;
        try {
            // Numeric strings are compared with the numeric id, for example 42 against userId 42.
            // Anything Long.parseLong rejects, null included, is compared as text with the UserV2
            // id.
            isCurrent = Long.parseLong(stringId) == getUserId(context);
        } catch (Exception ignored) {
            isCurrent = StringUtils.equals(stringId, getUserIdString(context));
        }
        return isCurrent;
    }

    public static String getUserIdOrEmpty(Context context) {
        String userId = getUserIdString(context);
        // When the UserV2 string id is empty or null, the numeric id is used only if it is
        // positive: userId 42 gives 42, and userId 0 gives an empty string.
        if (!StringUtils.isNotEmpty(userId)) {
            long lId = getUserId(context);
            userId = (lId > 0) ? "" + lId : "";
        }
        return userId;
    }

    /**
     * A key part that tells the signed-in users apart on one device: the user's id, or "" when
     * no one is signed in.
     */
    public static String getUserKey(Context context) {
        return getUserIdOrEmpty(context);
    }
}

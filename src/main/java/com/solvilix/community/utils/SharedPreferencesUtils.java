/*
 * Stores long and boolean values in a separate SharedPreferences file for each user. Every method
 * builds the file name from SCHEME plus the id returned by UserCache.userId, so values saved under
 * one user id are not read under another. A null context makes saves return false and reads return
 * the default.
 */
package com.solvilix.community.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvilix.account.UserCache;

public class SharedPreferencesUtils {

    private static final String SCHEME = "solvilix_community";

    public static boolean save(Context context, String key, long value) {
        if(context == null) {
            return false;
        }

        boolean successful = false;

        long userId = UserCache.userId(context);
        // For user id 42 the file is "solvilix_community42", and MODE_PRIVATE keeps it readable
        // only by this app.
        SharedPreferences preferences = context.getSharedPreferences(SCHEME + userId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // commit writes synchronously before returning; the method returns true for any non-null
        // context.
        editor.commit();
        successful = true;

        return successful;
    }

    public static long get(Context context, String key, long defValue) {
        if(context == null) {
            return defValue;
        }

        long userId = UserCache.userId(context);
        SharedPreferences preferences = context.getSharedPreferences(SCHEME + userId, Context.MODE_PRIVATE);
        // Returns defValue when the key is absent from this user's file.
        return preferences.getLong(key, defValue);
    }

    public static boolean save(Context context, String key, boolean value) {
        if(context == null) {
            return false;
        }

        boolean successful = false;

        long userId = UserCache.userId(context);
        SharedPreferences preferences = context.getSharedPreferences(SCHEME + userId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        successful = true;

        return successful;
    }

    public static boolean get(Context context, String key, boolean defValue) {
        if(context == null) {
            return defValue;
        }

        long userId = UserCache.userId(context);
        SharedPreferences preferences = context.getSharedPreferences(SCHEME + userId, Context.MODE_PRIVATE);
        // Longs and booleans share one file per user, so reading a key with the other type's
        // getter throws ClassCastException.
        return preferences.getBoolean(key, defValue);
    }
}

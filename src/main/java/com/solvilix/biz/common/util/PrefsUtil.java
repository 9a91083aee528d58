/*
 * Reads and writes single typed values in one private shared-preferences file, whose name comes
 * from Config.PREFS_NAME. Each call gets the file again through prefs(context), so callers keep no
 * handle. Each put or remove changes one key and saves it with apply, which writes to disk in the
 * background.
 */
package com.solvilix.biz.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvilix.Config;

/**
 * The app's shared preferences, one file for every key.
 */
public class PrefsUtil {

    private static final String PREFS_NAME = Config.PREFS_NAME;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply changes the in-memory values at once, so a get that follows sees the new value
        // even before the disk write ends.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type throws
     * ClassCastException here.
     */
    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}

/*
 * Wraps SharedPreferences in static save/get pairs for long, int and boolean values, and each call
 * reopens the same preferences file by name. Savers write through commit, and their returned flag
 * only shows that a context was present. Getters return the stored value, or the caller's fallback
 * when the key is absent. Values written by one type's saver should be read back with the same
 * type's getter, since keys are shared across types in one file.
 */
package com.solvilix.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in the private preference file "solvilix_reader". With a null context, the savers
 * return false and the getters return the caller's default.
 */
public class ReaderSharedPreferencesUtils {

    private static final String SCHEME = "solvilix_reader";

    public static boolean saveLong(Context mContext, String key, long val) {
        boolean result = false;
        if  (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SCHEME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, val);
            // commit writes synchronously on the calling thread, so a getter called right after
            // this returns sees the new value.
            editor.commit();
            result = true;
        }
        return result;
    }

    /**
     * The val parameter is both the fallback and the return variable; it is overwritten only when
     * a context exists and the key is stored.
     */
    public static long getLong(Context mContext, String key, long val) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SCHEME, Context.MODE_PRIVATE);
            val = sp.getLong(key, val);
        }
        return val;
    }

    public static boolean saveInt(Context mContext, String key, int val) {
        boolean result = false;
        if  (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SCHEME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, val);
            editor.commit();
            result = true;
        }
        return result;
    }

    public static int getInt(Context mContext, String key, int val) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SCHEME, Context.MODE_PRIVATE);
            val = sp.getInt(key, val);
        }
        return val;
    }
    /**
     * Used by BookStatusUtil for its change flag; saveInt backs RenderArticleUtil's two switches.
     */
    public static boolean saveBoolean(Context mContext, String key, boolean value) {
        boolean result = false;
        if  (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SCHEME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
            result = true;
        }
        return result;
    }

    public static boolean getBoolean(Context mContext, String key, boolean value) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SCHEME, Context.MODE_PRIVATE);
            value = sp.getBoolean(key, value);
        }
        return value;
    }
}

/*
 * Static helpers that store and read long and int values; the put methods return false only for a
 * null context and true otherwise.
 */
package com.solvilix.reader.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in the single private "solvilix_reader" preferences file; a null context writes
 * nothing and reads return the default.
 */
public class ReaderPrefs {

    public static boolean putLong(Context context, String key, long value) {
        if(context == null)
            return false;
        SharedPreferences preferences = context.getSharedPreferences("solvilix_reader", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so true
        // does not mean the value has reached disk.
        editor.apply();
        return true;
    }

    public  static long getLong(Context context, String key, long defValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning the default.
        return context != null ? context.getSharedPreferences("solvilix_reader", Context.MODE_PRIVATE).getLong(key, defValue) : defValue;
    }


    public static boolean putInt(Context context, String key, int value) {
        if (context == null)
            return false;
        SharedPreferences preferences = context.getSharedPreferences("solvilix_reader", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
        return true;

    }

    public static int getInt(Context context, String key, int defValue) {
        return context != null ? context.getSharedPreferences("solvilix_reader", Context.MODE_PRIVATE).getInt(key, defValue) : defValue;
    }

    public ReaderPrefs() {
    }

}

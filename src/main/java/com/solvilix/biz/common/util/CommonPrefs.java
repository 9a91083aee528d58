/*
 * Keeps a debug-mode flag and two base URLs as preferences through PrefsUtil, each under its own
 * fixed key; each setter writes the value its matching getter reads back.
 */
package com.solvilix.biz.common.util;

import android.content.Context;

/**
 * Debug settings: in debug mode the API and web base URLs set on the debug screen replace the
 * built-in ones.
 */
public class CommonPrefs {

    private static final String KEY_DEBUG_MODE = "key_debug_mode";
    private static final String KEY_API_BASE_URL = "key_api_base_url";
    private static final String KEY_WEB_BASE_URL = "key_web_base_url";

    public static boolean isDebugMode(Context context) {
        // False until setDebugMode has stored a value.
        return PrefsUtil.getBoolean(context, KEY_DEBUG_MODE, false);
    }

    public static void setDebugMode(Context context, boolean debugMode) {
        PrefsUtil.putBoolean(context, KEY_DEBUG_MODE, debugMode);
    }

    public static String getApiBaseUrl(Context context) {
        // Returns an empty string while no URL has been stored; getWebBaseUrl does the same.
        return PrefsUtil.getString(context, KEY_API_BASE_URL, "");
    }

    public static void setApiBaseUrl(Context context, String url) {
        PrefsUtil.putString(context, KEY_API_BASE_URL, url);
    }

    public static String getWebBaseUrl(Context context) {
        return PrefsUtil.getString(context, KEY_WEB_BASE_URL, "");
    }

    public static void setWebBaseUrl(Context context, String url) {
        PrefsUtil.putString(context, KEY_WEB_BASE_URL, url);
    }
}

package com.solvilix.biz.common.util;

import android.content.Context;

import com.solvilix.Config;

/**
 * Release-build analytics; only on while Config.UMENG_ENABLE is set, and no analytics SDK is
 * bundled, so it records the choice alone.
 */
public class AnalyticsHelper {

    private static boolean sEnabled;

    public static void init(Context context) {
        sEnabled = Config.UMENG_ENABLE;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }
}

package com.solvilix.biz.log;

import android.content.Context;
import android.util.Log;

import com.solvilix.Config;

/**
 * Turns the app's debug logging on or off for this run, following Config.DEBUG.
 */
public class LogService {

    private static boolean sStarted;

    public static void start(Context context) {
        sStarted = Config.DEBUG;
        if (sStarted) {
            Log.d("LogService", "logging started for " + context.getPackageName());
        }
    }

    public static boolean isStarted() {
        return sStarted;
    }
}

package com.solvilix.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solvilix.Config;

/**
 * Debug logging, on only while Config.DEBUG is set; tags carry Config.LOG_PREFIX.
 */
public class LogUtils {

    public static String makeLogTag(Class<?> cls) {
        return Config.LOG_PREFIX + cls.getSimpleName();
    }

    public static void LOGD(String tag, String message) {
        if (Config.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void LOGD(String tag, String message, Throwable cause) {
        if (Config.DEBUG) {
            Log.d(tag, message, cause);
        }
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    /** The intent's action, data and extras, for a log line. */
    public static String dumpIntent(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("action=").append(intent.getAction())
                .append(" data=").append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString();
    }
}

/*
 * Wraps a private preferences file holding two flags: whether screenshot feedback is on, and
 * whether the first screenshot has been handled. Both flags read as true until something writes
 * them. One shared instance, created on first request, serves all callers.
 */
package com.solvilix.biz.feedback.snapshot;

import android.content.Context;
import android.content.SharedPreferences;

public class ScreenshotPrefs {
    private SharedPreferences prefs;

    private ScreenshotPrefs(Context context) {
        // Uses the Context from the first getInstance call to open the preferences file.
        prefs = context.getSharedPreferences("screen_feedback", Context.MODE_PRIVATE);
    }

    public boolean isFeedbackEnabled() {
        // Defaults to true, so feedback is on until setFeedbackEnabled(false) is called.
        return prefs.getBoolean("feedback_action", true);
    }

    public void setFeedbackEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("feedback_action", enabled);
        // apply stores the value in memory at once and writes it to disk in the background, so
        // reads right after this call already see the new value.
        editor.apply();
    }

    public boolean isActionEnabled() {
        // Reads the same key and default as isFeedbackEnabled, so it always returns the same
        // value.
        return prefs.getBoolean("feedback_action", true);
    }

    private static ScreenshotPrefs instance;

    /**
     * The first call creates the instance and later calls return it, whatever Context they pass.
     */
    public static ScreenshotPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenshotPrefs(context);
        }
        return instance;
    }

    public boolean isFirstScreenShot() {
        // Stays true until markFirstScreenShotDone writes false, and there is no method here that
        // sets it back to true.
        return prefs.getBoolean("first_screen_shot", true);
    }

    public void markFirstScreenShotDone() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_screen_shot", false);
        editor.apply();
    }
}

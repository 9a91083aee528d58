/*
 * Stand-in for React Native (com.facebook.react, no usable version on a registry). It runs no JS
 * bundle and so has no React context: back goes straight to the host's default handling, as React
 * Native does before its context is ready; the other host events only keep track of the resumed
 * host.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactInstanceManager {

    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    public ReactInstanceManager() {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        currentActivity = activity;
        backBtnHandler = handler;
    }

    public void onHostPause(Activity activity) {
        if (activity == currentActivity) {
            backBtnHandler = null;
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
        }
    }

    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}

package com.solvilix.biz.common.release;

import android.content.Context;

import com.solvilix.Config;

/**
 * Release-only set-up: the error reporter's debug switch is off.
 */
public class ReleaseInitializer {

    public static void init(Context context) {
        Config.SENTRY_DEBUG = false;
    }
}

package com.solvilix.biz.common.util;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

/**
 * App-wide set-up run on every start: vector drawables may be used from resources on old
 * platforms too.
 */
public class AppInitializer {

    public static void init(Application application) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}

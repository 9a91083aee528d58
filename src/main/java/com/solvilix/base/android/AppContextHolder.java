package com.solvilix.base.android;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context, filled once by the application before any other initialiser.
 */
public class AppContextHolder {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Context get() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication;
    }
}

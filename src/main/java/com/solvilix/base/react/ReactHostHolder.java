package com.solvilix.base.react;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;

/**
 * The app's one React Native host: the instance manager that every React view and screen of the
 * application shares.
 */
public class ReactHostHolder {

    private static ReactHostHolder instance;

    private final ReactInstanceManager reactInstanceManager;

    private ReactHostHolder(Application application) {
        reactInstanceManager = new ReactInstanceManager();
    }

    public static synchronized ReactHostHolder getInstance(Application application) {
        if (instance == null) {
            instance = new ReactHostHolder(application);
        }
        return instance;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}

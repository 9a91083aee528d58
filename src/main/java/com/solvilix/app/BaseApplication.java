package com.solvilix.app;

import com.loopj.android.http.PersistentCookieStore;
import com.tencent.tinker.loader.app.TinkerApplication;

import org.apache.http.client.CookieStore;

/**
 * The application class the older screens cast getApplication() to. It is the Tinker shell, so
 * the real start-up work runs in the application-like delegate it loads.
 */
public abstract class BaseApplication extends TinkerApplication {

    private CookieStore mCookieStore;

    protected BaseApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
            boolean tinkerLoadVerifyFlag) {
        super(tinkerFlags, delegateClassName, loaderClassName, tinkerLoadVerifyFlag);
    }

    /**
     * The session cookies shared by every loopj client and web view, kept on disk.
     */
    public synchronized CookieStore getCookieStore() {
        if (mCookieStore == null) {
            mCookieStore = new PersistentCookieStore(this);
        }
        return mCookieStore;
    }

    /**
     * The task name this application reports to the check-in screens.
     */
    public abstract String getApplicationName();
}

package com.solvilix.base.http.cookiestore;

import android.content.Context;

import com.solvilix.app.BaseApplication;
import com.solvilix.base.android.AppContextHolder;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The app's cookie jar for OkHttp. The cookies live in the application's one session store, the
 * one the loopj clients use (BaseApplication.getCookieStore(), kept on disk), so a login made
 * through either client is the session of both and survives restarts.
 */
public class PersistentCookieStore implements CookieJar {

    private static PersistentCookieStore instance;

    private final Context context;
    private CookieStore ownStore;

    public static synchronized PersistentCookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new PersistentCookieStore(context.getApplicationContext());
        }
        return instance;
    }

    private PersistentCookieStore(Context context) {
        this.context = context;
    }

    /** The application's session store; one on disk of its own when the app has none. */
    private synchronized CookieStore store() {
        Context app = AppContextHolder.getContext();
        if (app instanceof BaseApplication) {
            return ((BaseApplication) app).getCookieStore();
        }
        if (ownStore == null) {
            ownStore = new com.loopj.android.http.PersistentCookieStore(context);
        }
        return ownStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            add(cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : getCookies()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * Adds or replaces a cookie. A cookie that is already expired (the server's way to delete
     * one) removes the stored cookie with the same name.
     */
    public void add(Cookie cookie) {
        BasicClientCookie stored = new BasicClientCookie(cookie.name(), cookie.value());
        stored.setDomain(cookie.hostOnly() ? cookie.domain() : "." + cookie.domain());
        stored.setPath(cookie.path());
        stored.setSecure(cookie.secure());
        if (cookie.persistent()) {
            stored.setExpiryDate(new Date(cookie.expiresAt()));
        }
        store().addCookie(stored);
    }

    /**
     * Every cookie not yet expired, for any host.
     */
    public List<Cookie> getCookies() {
        CookieStore store = store();
        store.clearExpired(new Date());
        List<Cookie> result = new ArrayList<>();
        for (org.apache.http.cookie.Cookie stored : store.getCookies()) {
            String domain = stored.getDomain();
            if (domain == null) {
                continue;
            }
            Cookie.Builder builder = new Cookie.Builder().name(stored.getName())
                    .value(stored.getValue())
                    .path(stored.getPath() == null ? "/" : stored.getPath());
            if (domain.startsWith(".")) {
                builder.domain(domain.substring(1));
            } else {
                builder.hostOnlyDomain(domain);
            }
            if (stored.getExpiryDate() != null) {
                builder.expiresAt(stored.getExpiryDate().getTime());
            }
            if (stored.isSecure()) {
                builder.secure();
            }
            result.add(builder.build());
        }
        return result;
    }

    /**
     * The cookies that a request to url would carry.
     */
    public List<Cookie> get(HttpUrl url) {
        return loadForRequest(url);
    }

    /** Removes the stored cookie with this one's name, domain and path. */
    public boolean remove(Cookie cookie) {
        boolean found = false;
        for (Cookie stored : getCookies()) {
            found |= stored.name().equals(cookie.name()) && stored.domain().equals(cookie.domain())
                    && stored.path().equals(cookie.path());
        }
        if (found) {
            Cookie.Builder builder = new Cookie.Builder().name(cookie.name()).value("")
                    .path(cookie.path()).expiresAt(1);
            if (cookie.hostOnly()) {
                builder.hostOnlyDomain(cookie.domain());
            } else {
                builder.domain(cookie.domain());
            }
            add(builder.build());
        }
        return found;
    }

    /**
     * Forgets every cookie, which ends the login session.
     */
    public void removeAll() {
        store().clear();
    }
}

package com.solvilix.base.http.cookiestore;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The app's cookie jar for OkHttp, kept in SharedPreferences so the login session survives
 * restarts. Every cookie is kept, including those without an expiry date (the server's session
 * cookie); expired ones are dropped when read. One instance per process, shared by every
 * SBClient and by CookieSyncManager.
 */
public class PersistentCookieStore implements CookieJar {

    private static final String PREFS_NAME = "solvilix_cookie_store";

    private static PersistentCookieStore instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /** Keyed by name|domain|path, like a browser: a new cookie with the same key replaces it. */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static synchronized PersistentCookieStore getIntance(Context context) {
        if (instance == null) {
            instance = new PersistentCookieStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Same as getIntance. */
    public static PersistentCookieStore getInstance(Context context) {
        return getIntance(context);
    }

    private PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String)) continue;
            try {
                Cookie cookie = gson.fromJson((String) value, StoredCookie.class).toCookie();
                if (cookie != null && cookie.expiresAt() > now) {
                    cookies.put(entry.getKey(), cookie);
                }
            } catch (Exception ignored) {
                // an unreadable entry is skipped
            }
        }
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
     * one) removes the stored cookie with the same name, domain and path.
     */
    public synchronized void add(Cookie cookie) {
        String key = key(cookie);
        SharedPreferences.Editor editor = prefs.edit();
        if (cookie.expiresAt() <= System.currentTimeMillis()) {
            cookies.remove(key);
            editor.remove(key);
        } else {
            cookies.put(key, cookie);
            editor.putString(key, gson.toJson(StoredCookie.from(cookie)));
        }
        editor.apply();
    }

    /**
     * Every cookie not yet expired, for any host.
     */
    public synchronized List<Cookie> getCookies() {
        long now = System.currentTimeMillis();
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = null;
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().expiresAt() <= now) {
                it.remove();
                if (editor == null) editor = prefs.edit();
                editor.remove(entry.getKey());
            } else {
                result.add(entry.getValue());
            }
        }
        if (editor != null) editor.apply();
        return result;
    }

    /**
     * The cookies that a request to url would carry.
     */
    public List<Cookie> get(HttpUrl url) {
        return loadForRequest(url);
    }

    public synchronized boolean remove(Cookie cookie) {
        String key = key(cookie);
        if (cookies.remove(key) != null) {
            prefs.edit().remove(key).apply();
            return true;
        }
        return false;
    }

    /**
     * Forgets every cookie, which ends the login session.
     */
    public synchronized void removeAll() {
        cookies.clear();
        prefs.edit().clear().apply();
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    /** The stored form of a cookie. */
    private static class StoredCookie {
        String name;
        String value;
        long expiresAt;
        String domain;
        String path;
        boolean secure;
        boolean httpOnly;
        boolean hostOnly;

        static StoredCookie from(Cookie cookie) {
            StoredCookie stored = new StoredCookie();
            stored.name = cookie.name();
            stored.value = cookie.value();
            stored.expiresAt = cookie.expiresAt();
            stored.domain = cookie.domain();
            stored.path = cookie.path();
            stored.secure = cookie.secure();
            stored.httpOnly = cookie.httpOnly();
            stored.hostOnly = cookie.hostOnly();
            return stored;
        }

        Cookie toCookie() {
            Cookie.Builder builder = new Cookie.Builder()
                    .name(name)
                    .value(value)
                    .expiresAt(expiresAt)
                    .path(path);
            if (hostOnly) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            if (secure) builder.secure();
            if (httpOnly) builder.httpOnly();
            return builder.build();
        }
    }
}

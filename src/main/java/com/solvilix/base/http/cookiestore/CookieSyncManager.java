package com.solvilix.base.http.cookiestore;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.solvilix.http.HttpClient;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Copies the login session between the app's cookie store (used by every SBClient) and the web
 * views, so a page opened in the app is signed in, and a login done in a web page signs the app
 * in.
 */
public class CookieSyncManager {

    /** The cookie that carries an auth token handed over by another app of the family. */
    private static final String AUTH_TOKEN_COOKIE = "auth_token";

    /**
     * Copies every stored cookie into the system WebView's CookieManager.
     */
    @SuppressWarnings("deprecation")
    public static void syncCookieToWebview(Context context) {
        List<Cookie> cookies = PersistentCookieStore.getInstance(context).getCookies();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(cookieUrl(cookie), cookie.toString());
        }
        flush(context, cookieManager);
    }

    /**
     * The same for the Tencent X5 WebView. The X5 SDK is not part of this build, so the pages run
     * in the system WebView and its CookieManager is the one filled.
     */
    public static void syncCookieToX5Webview(Context context) {
        syncCookieToWebview(context);
    }

    /**
     * After a login in a web page: copies the cookies the system WebView holds for url into the
     * app's store, so the app's requests carry the new session.
     */
    public static void syncCookieToApp(Context context, String url) {
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) {
            httpUrl = HttpUrl.parse(HttpClient.getBaseUrl(context));
        }
        if (httpUrl == null) return;
        String cookieHeader = CookieManager.getInstance().getCookie(httpUrl.toString());
        if (TextUtils.isEmpty(cookieHeader)) return;
        PersistentCookieStore store = PersistentCookieStore.getInstance(context);
        // getCookie gives "name=value; name2=value2" without attributes; each pair is stored as a
        // cookie for the whole host.
        for (String pair : cookieHeader.split(";")) {
            String trimmed = pair.trim();
            int eq = trimmed.indexOf('=');
            if (eq <= 0) continue;
            Cookie cookie = new Cookie.Builder()
                    .name(trimmed.substring(0, eq).trim())
                    .value(trimmed.substring(eq + 1).trim())
                    .domain(httpUrl.host())
                    .path("/")
                    .build();
            store.add(cookie);
        }
    }

    /**
     * Stores token as the auth token cookie for the API host, so the next request is signed in
     * with it; also copies it to the web views.
     */
    public static void saveAuthToken(Context context, String token) {
        HttpUrl apiUrl = HttpUrl.parse(HttpClient.getBaseUrl(context));
        if (apiUrl == null || TextUtils.isEmpty(token)) return;
        Cookie cookie = new Cookie.Builder()
                .name(AUTH_TOKEN_COOKIE)
                .value(token)
                .domain(apiUrl.host())
                .path("/")
                .build();
        PersistentCookieStore.getInstance(context).add(cookie);
        syncCookieToWebview(context);
    }

    private static String cookieUrl(Cookie cookie) {
        String domain = cookie.domain();
        return (cookie.secure() ? "https://" : "http://") + domain + cookie.path();
    }

    @SuppressWarnings("deprecation")
    private static void flush(Context context, CookieManager cookieManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            android.webkit.CookieSyncManager.createInstance(context).sync();
        }
    }
}

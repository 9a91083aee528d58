package com.solvilix.http;

import android.content.Context;

import com.solvilix.biz.common.util.CommonPrefs;

/**
 * URL helpers shared by the HTTP clients.
 */
public class HttpClient {

    /** The server's address when no debug override is set. */
    public static final String DEFAULT_HOST = "http://www.solvilix.com/";

    /**
     * The API base URL, ending in "/": the one set on the debug screen while debug mode is on,
     * else the built-in one.
     */
    public static String getBaseUrl(Context context) {
        String url = CommonPrefs.isDebugMode(context) ? CommonPrefs.getApiBaseUrl(context) : "";
        if (url == null || url.trim().length() == 0) {
            return DEFAULT_HOST;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * An absolute URL stays as it is; a relative one is joined to host with one "/" between.
     */
    public static String getAbsoluteUrl(String url, String host) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        return url.startsWith("/") ? base + url : base + "/" + url;
    }
}

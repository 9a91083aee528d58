package com.solvilix.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.http.HttpClient;

/**
 * Absolute URLs of the web site (pages shown in web views, share links).
 */
public class HttpUrlBuilder {

    /**
     * The web base URL, ending in "/": the one set on the debug screen while debug mode is on,
     * else the API base URL (the site and the API share one host).
     */
    public static String getWebBaseUrl(Context context) {
        if (CommonPrefs.isDebugMode(context)) {
            String url = CommonPrefs.getWebBaseUrl(context);
            if (!TextUtils.isEmpty(url) && url.trim().length() > 0) {
                url = url.trim();
                return url.endsWith("/") ? url : url + "/";
            }
        }
        return HttpClient.getBaseUrl(context);
    }

    /**
     * A path such as "/social/" joined to the web base URL; an absolute http(s) URL is returned
     * unchanged.
     */
    public static String getAbsoluteUrl(String url) {
        return HttpClient.getAbsoluteUrl(url, getWebBaseUrl(AppContextHolder.getContext()));
    }
}

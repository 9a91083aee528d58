/*
 * Asks the server about web resource versions and fetches resources through the synchronous HTTP
 * base class, using one shared instance. checkForUpdates reports the caller's current version, and
 * fetchResourceLatest asks for the newest one. Both append "&debug" when isDebug is true.
 * fetchWebZipResource passes the caller's URL through unchanged.
 */
package com.solvilix.community;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solvilix.http.BaseSyncHttpClient;

public class CommunitySyncClient extends BaseSyncHttpClient {
    private static final String WEB_RESOURCE = "/api/v1/flex/?current_version={version}";
    private static final String WEB_RESOURCE_LATEST = "/api/v1/flex/?latest";

    private static CommunitySyncClient instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CommunitySyncClient getInstance() {
        if (instance == null) {
            instance = new CommunitySyncClient();
        }
        return instance;
    }

    private CommunitySyncClient() {
        super();
    }

    public void checkForUpdates(Context context, String version, boolean isDebug,
                                AsyncHttpResponseHandler responseHandler) {
        // For example, version "3" with isDebug set gives "/api/v1/flex/?current_version=3&debug";
        // a null version makes replace throw NullPointerException.
        String url = WEB_RESOURCE.replace("{version}", version);
        if (isDebug) url += "&debug";
        get(context, url, null, responseHandler);
    }

    public void fetchResourceLatest(Context context, boolean isDebug,
                                AsyncHttpResponseHandler responseHandler) {
        String url = WEB_RESOURCE_LATEST;
        if (isDebug) url += "&debug";
        get(context, url, null, responseHandler);
    }
    
    public void fetchWebZipResource(Context context,
                                String url,
                                AsyncHttpResponseHandler responseHandler) {
        get(context, url, null, responseHandler);
    }
}

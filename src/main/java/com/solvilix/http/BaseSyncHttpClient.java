package com.solvilix.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.solvilix.Config;
import com.solvilix.app.BaseApplication;

/**
 * The older core's blocking loopj client, for work that already runs on a background thread: a
 * request and its handler's callbacks run on the calling thread. Paths are relative to the API
 * base URL of the current settings, as APIClient's are; the session is the application's cookie
 * store.
 */
public class BaseSyncHttpClient {

    private final SyncHttpClient mClient = new SyncHttpClient();

    public BaseSyncHttpClient() {
        mClient.setUserAgent(Config.USER_AGENT);
        mClient.setTimeout(Config.TIME_OUT);
    }

    protected void get(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        Context app = context.getApplicationContext();
        if (app instanceof BaseApplication) {
            mClient.setCookieStore(((BaseApplication) app).getCookieStore());
        }
        mClient.get(context, HttpClient.getAbsoluteUrl(url, HttpClient.getBaseUrl(context)), params,
                responseHandler);
    }
}

package com.solvilix.base.http;

import android.content.Context;

import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.http.HttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base URL. Services call SBClient.getInstance(context).getClient().create(Api)
 * and get relative paths ("api/v1/...") resolved against the app's API base URL. All clients
 * share the persistent cookie store, so the session cookie set by a login goes with every later
 * call and survives restarts.
 */
public class SBClient {

    private static final int TIMEOUT_SECONDS = 30;

    private static final Map<String, SBClient> instances = new HashMap<>();

    private final Retrofit retrofit;

    /**
     * The client for the API base URL (the debug override when debug mode is on, else the default).
     */
    public static SBClient getInstance(Context context) {
        return getInstance(context, HttpClient.getBaseUrl(context));
    }

    /**
     * The client for another host, for example the feedback server. baseUrl must end in "/".
     */
    public static synchronized SBClient getInstance(Context context, String baseUrl) {
        SBClient client = instances.get(baseUrl);
        if (client == null) {
            client = new SBClient(context.getApplicationContext(), baseUrl);
            instances.put(baseUrl, client);
        }
        return client;
    }

    private SBClient(Context context, String baseUrl) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(PersistentCookieStore.getInstance(context))
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(Model.getGson()))
                .build();
    }

    public Retrofit getClient() {
        return retrofit;
    }
}

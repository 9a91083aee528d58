package com.solvilix.reader;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvilix.http.APIClient;

/**
 * The reader's loopj client: the shared endpoints plus the reader's own.
 */
public class ReaderClient extends APIClient {

    private static final String API_CATEGORY = "/api/v1/read/category/";
    private static final String API_CATEGORY_ALL = "/api/v1/read/category/all/";

    private static ReaderClient instance;

    public static ReaderClient getInstance() {
        if (instance == null) {
            instance = new ReaderClient();
        }
        return instance;
    }

    private ReaderClient() {
        super();
    }

    /** The user's word-level category: {"category": id, "name": ...}. */
    public void category(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_CATEGORY, null, responseHandler);
    }

    /** Every category, as an object of id to name. */
    public void categoryAll(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_CATEGORY_ALL, null, responseHandler);
    }

    public void updateCategory(Context context, int category, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("category", String.valueOf(category));
        put(context, API_CATEGORY, params, responseHandler);
    }
}

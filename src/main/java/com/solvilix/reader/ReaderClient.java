package com.solvilix.reader;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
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

    /** The help centre's categories, each with its articles (HelpActivity). */
    public void helpCategory(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, "/api/v1/help/category/", null, responseHandler);
    }

    // ---- The article reader (ArticleActivity, WordFragment) ----

    /** The article: {"content_en": XML, ...}. */
    public void articleContent(Context context, long articleId, AsyncHttpResponseHandler responseHandler) {
        get(context, "/api/v1/read/article/" + articleId + "/content/", null, responseHandler);
    }

    /** Every vocabulary match in the article. */
    public void matchAll(Context context, long articleId, AsyncHttpResponseHandler responseHandler) {
        get(context, "/api/v1/read/article/" + articleId + "/match/", null, responseHandler);
    }

    /** The matches of words the user has not learned. */
    public void matchUnlearned(Context context, long articleId, AsyncHttpResponseHandler responseHandler) {
        get(context, "/api/v1/read/article/" + articleId + "/match/unlearned/", null, responseHandler);
    }

    /** The article's phrase groups. */
    public void articleAnnotation(Context context, long articleId, AsyncHttpResponseHandler responseHandler) {
        get(context, "/api/v1/read/article/" + articleId + "/annotation/", null, responseHandler);
    }

    /** Marks the article read; usedTime is the reading time in seconds. */
    public void finishReading(Context context, long articleId, String uuid, long usedTime,
                              AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("uuid", uuid);
        params.put("used_time", String.valueOf(usedTime));
        params.put("operation", "finish");
        put(context, "/api/v1/read/article/" + articleId + "/progress/", params, responseHandler);
    }

    /** Looks a word up: its id, definitions, audio and the user's learning id. */
    public void search(Context context, String word, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("word", word);
        get(context, "/api/v1/bdc/search/", params, responseHandler);
    }

    /** The system's examples of a word. */
    public void sysExamples(Context context, int vocabularyId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("vocabulary_id", String.valueOf(vocabularyId));
        get(context, "/api/v1/bdc/example/sys/", params, responseHandler);
    }

    /** Adds a word to the user's learning list. */
    public void add(Context context, int vocabularyId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(vocabularyId));
        post(context, "/api/v1/bdc/learning/", params, responseHandler);
    }

    /** Marks a learning forgotten. */
    public void forgot(Context context, long learningId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("forget", "1");
        put(context, "/api/v1/bdc/learning/" + learningId + "/", params, responseHandler);
    }

    /**
     * Keeps the audio at url in the cache folder; the handler's onSuccess(status, content) gets
     * the local file's path (at once when it was fetched before).
     */
    public void cacheSound(String url, final AsyncHttpResponseHandler responseHandler) {
        Context context = AppContextHolder.getContext();
        final File file = new File(new File(context.getCacheDir(), "sound"),
                Integer.toHexString(String.valueOf(url).hashCode()) + ".mp3");
        if (file.exists() && file.length() > 0) {
            responseHandler.onSuccess(200, file.getAbsolutePath());
            return;
        }
        get(context, url, null, new BinaryHttpResponseHandler(new String[] {".*"}) {
            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                FileOutputStream out = null;
                try {
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file);
                    out.write(binaryData);
                    out.close();
                    responseHandler.onSuccess(statusCode, file.getAbsolutePath());
                } catch (IOException e) {
                    IOUtils.closeQuietly(out);
                    file.delete();
                    responseHandler.onFailure(e, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                responseHandler.onFailure(error, "");
            }
        });
    }
}

package com.solvilix.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/**
 * Reads the server's envelope {"status_code", "msg", "data"}: status 0 hands on data, any other
 * status is a refusal with the server's message; HTTP 401 means the session is gone.
 */
public class DataResponseHandler extends AsyncHttpResponseHandler {

    /**
     * loopj 1.4.4's own handler reaches this one through a weak reference only, and callers keep
     * none: a collection before the looper runs a message would drop the answer. Each message is
     * posted here instead, in a task that holds this handler until it has run.
     */
    private final Handler mDelivery = Looper.myLooper() == null ? null : new Handler();

    @Override
    protected void sendMessage(final Message msg) {
        if (mDelivery == null || getUseSynchronousMode() || Thread.currentThread().isInterrupted()) {
            super.sendMessage(msg);
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(msg);
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JsonElement root;
        try {
            root = parse(responseBody);
        } catch (RuntimeException e) {
            onFailure(new ModelResponseException(statusCode, "invalid response", e), (JsonElement) null);
            return;
        }
        if (root == null || !root.isJsonObject()) {
            onSuccess(statusCode, root);
            return;
        }
        JsonObject envelope = root.getAsJsonObject();
        int code = envelope.has("status_code") ? envelope.get("status_code").getAsInt() : 0;
        if (code == 0) {
            JsonElement data = envelope.get("data");
            onSuccess(statusCode, data == null || data.isJsonNull() ? null : data);
        } else {
            onFailure(new ModelResponseException(code, message(envelope)), root);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (statusCode == 401) {
            onAuthenticationFailure();
            return;
        }
        JsonElement root = null;
        try {
            root = parse(responseBody);
        } catch (RuntimeException ignore) {
        }
        String msg = root != null && root.isJsonObject() ? message(root.getAsJsonObject()) : null;
        if (statusCode == 0) {
            int code = (error instanceof SocketTimeoutException || error instanceof InterruptedIOException)
                    ? ModelResponseException.NETWORK_TIMEOUT : ModelResponseException.NETWORK_ERROR;
            onFailure(new ModelResponseException(code, error == null ? null : error.getMessage(), error), (JsonElement) null);
        } else {
            onFailure(new ModelResponseException(statusCode, msg != null ? msg
                    : (error == null ? null : error.getMessage()), error), root);
        }
    }

    public void onSuccess(int statusCode, JsonElement data) {
    }

    public void onFailure(ModelResponseException e, JsonElement response) {
    }

    /**
     * By default the lost session is reported like any other failure, with status 401.
     */
    protected void onAuthenticationFailure() {
        onFailure(new ModelResponseException(401, "authentication required"), (JsonElement) null);
    }

    public void onCancel() {
    }

    private static JsonElement parse(byte[] body) {
        if (body == null || body.length == 0) {
            return null;
        }
        return new JsonParser().parse(new String(body, java.nio.charset.Charset.forName("UTF-8")));
    }

    private static String message(JsonObject envelope) {
        JsonElement msg = envelope.get("msg");
        return msg == null || msg.isJsonNull() ? null : msg.getAsString();
    }
}

package com.solvilix.base.http;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.solvilix.base.http.exception.HttpRespException;
import com.solvilix.base.http.exception.NetworkRespException;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.http.exception.SBRespException;
import com.solvilix.base.http.exception.UnknownRespException;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;

/**
 * The subscriber for service calls: onNext goes to onSuccess, and every error is turned into a
 * RespException for onFailure. An SBRespException (the server refused, its msg is for the user)
 * passes through; HTTP 401 (no session) goes to onAuthenticationFailure; other HTTP errors become
 * HttpRespException; I/O errors NetworkRespException; anything else UnknownRespException.
 */
public class SBRespHandler<T> extends Subscriber<T> {

    private static final String TAG = "SBRespHandler";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof RespException) {
            onFailure((RespException) e);
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            if (httpException.code() == 401) {
                onAuthenticationFailure();
            } else {
                onFailure(new HttpRespException(httpMessage(httpException),
                        httpException.code(), e));
            }
        } else if (e instanceof IOException) {
            onFailure(new NetworkRespException("网络连接失败，请检查网络", e));
        } else {
            Log.w(TAG, "unexpected error", e);
            String msg = e instanceof JsonParseException ? "数据解析失败" : String.valueOf(e.getMessage());
            onFailure(new UnknownRespException(msg, e));
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    /**
     * Every failure except HTTP 401. Does nothing by default.
     */
    public void onFailure(RespException e) {
    }

    /**
     * HTTP 401: the request had no valid session. By default it is reported to onFailure as an
     * HttpRespException with code 401.
     */
    public void onAuthenticationFailure() {
        onFailure(new HttpRespException("没有登录", 401));
    }

    /** The server answered no such data: status code 404, in the envelope or as the HTTP status. */
    public boolean isDataError404(RespException e) {
        return e instanceof SBRespException && ((SBRespException) e).getStatusCode() == 404
                || e instanceof HttpRespException && ((HttpRespException) e).getHttpCode() == 404;
    }

    /** The server answered, with status code 1: it refuses (the message says why). */
    public boolean isDataError1(RespException e) {
        return e instanceof SBRespException && ((SBRespException) e).getStatusCode() == 1;
    }

    private static String httpMessage(HttpException e) {
        String message = e.message();
        if (message == null || message.length() == 0) {
            message = "HTTP " + e.code();
        }
        return message;
    }
}

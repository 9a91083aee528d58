package com.solvilix.base.http;

import com.google.gson.JsonElement;

/**
 * The server's JSON envelope: {"status_code": 0, "msg": "SUCCESS", "data": ..., "errors": ...}.
 * status_code 0 means success and data holds the result; any other code is a refusal whose msg
 * is meant for the user, with errors (when present) giving details. Fields are read by the
 * snake_case naming of SBClient's Gson.
 */
public class SBResponse<T> {

    private int statusCode;
    private String msg;
    private T data;
    private JsonElement errors;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * The envelope's errors member as sent (an object or array), or null when absent.
     */
    public JsonElement getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "SBResponse{statusCode=" + statusCode + ", msg=" + msg + ", data=" + data
                + ", errors=" + errors + "}";
    }
}

package com.solvilix.http;

import com.google.gson.JsonElement;
import com.solvilix.model.Model;

import java.util.List;

/**
 * Turns the envelope's data into a T, or a list of T when data is an array.
 */
public class ModelResponseHandler<T> extends DataResponseHandler {

    private final Class<T> mClass;

    public ModelResponseHandler(Class<T> clazz) {
        mClass = clazz;
    }

    @Override
    public void onSuccess(int statusCode, JsonElement data) {
        if (data != null && data.isJsonArray()) {
            onSuccess(statusCode, Model.createList(data, mClass));
        } else {
            onSuccess(statusCode, data == null ? null : Model.fromJson(data, mClass));
        }
    }

    public void onSuccess(int statusCode, T model) {
    }

    public void onSuccess(int statusCode, List<T> models) {
    }
}

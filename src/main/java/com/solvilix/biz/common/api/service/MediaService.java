/*
 * Requests a media token for a course, episode and kind, and delivers it as a MediaToken. The
 * MediaApi response passes through BaseService.handleResponse as a JsonElement. A following map
 * step then deserializes that element with a Gson configured with AnnotationFieldNamingStrategy. A
 * lazily created, synchronized instance holds the MediaApi.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.base.http.converts.gson.AnnotationFieldNamingStrategy;
import com.solvilix.biz.common.api.MediaApi;
import com.solvilix.biz.common.model.MediaToken;

/**
 * 描述：媒体服务
 */
public class MediaService extends BaseService {

    /**
     * Public, so other code can read or replace the shared instance directly, outside getInstance.
     */
    public static MediaService instance;
    private MediaApi api;

    public static synchronized MediaService getInstance(Context context) {
        if (instance == null) {
            instance = new MediaService(SBClient.getInstance(context)
                    .getClient().create(MediaApi.class));
        }
        return instance;
    }

    public MediaService(MediaApi api) {
        this.api = api;
    }

    public rx.Observable<MediaToken> fetchMediaToken(String course, String episode, String kind) {
        return api.fetchToken(course, episode, kind)
                .flatMap(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return parseResponse((SBResponse) o);
                    }

                    // Typed as JsonElement rather than MediaToken, so the model is built in the
                    // map step below instead of by handleResponse.
                    public rx.Observable<JsonElement> parseResponse(SBResponse<JsonElement> response) {
                        return handleResponse(response);
                    }
                })
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return toMediaToken((JsonElement) o);
                    }

                    public MediaToken toMediaToken(JsonElement jsonElement) {
                        // A new Gson is built for every emitted element; the naming strategy
                        // decides how JSON keys match MediaToken fields.
                        Gson gson = new GsonBuilder().setFieldNamingStrategy(new AnnotationFieldNamingStrategy()).create();
                        return gson.fromJson(jsonElement, MediaToken.class);
                    }
                });
    }
}

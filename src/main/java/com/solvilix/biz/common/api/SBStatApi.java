/*
 * Retrofit declarations that post form-encoded statistics and receive the server's reply as raw
 * JSON wrapped in SBResponse.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Statistics the app reports: the installed apps (comma separated) and log lines.
 */
public interface SBStatApi {

    @FormUrlEncoded
    @POST("api/v1/stat/applist/")
    Observable<SBResponse<JsonElement>> uploadAppList(@Field("apps") String apps);

    /**
     * A log line is sent together with the device id and a category, each as its own form field.
     */
    @FormUrlEncoded
    @POST("api/v1/stat/log/")
    Observable<SBResponse<JsonElement>> reportLog(@Field("device_id") String deviceId,
                                                  @Field("category") String category,
                                                  @Field("log") String log);
}

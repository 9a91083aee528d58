/*
 * Retrofit endpoints for flex update checks and resources; the query flags fixed in each path
 * (flex_v2, debug, latest) pick the variant, and fetchWebZipResource downloads a zip from a URL
 * given at call time.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Flex;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface FlexApi {

    /**
     * Retrofit appends current_version to the query already in the path, giving for example
     * api/v1/flex/?flex_v2&current_version=1.0.
     */
    @GET("api/v1/flex/?flex_v2")
    Observable<SBResponse<Flex>> checkUpdates(@Query("current_version") String currentVersion);

    @GET("api/v1/flex/?debug&flex_v2")
    Observable<SBResponse<Flex>> checkUpdatesInDebugMode(@Query("current_version") String currentVersion);

    @GET("api/v1/flex/?latest&flex_v2")
    Observable<SBResponse<JsonElement>> fetchResourceLatest();

    /**
     * 和上面请求唯一不同的是：请求的资源是 debug version 下的资源
     */
    @GET("api/v1/flex/?latest&debug&flex_v2")
    Observable<SBResponse<JsonElement>> fetchResourceLatestInDebugMode();

    @GET
    Observable<ResponseBody> fetchWebZipResource(@Url String url);
}

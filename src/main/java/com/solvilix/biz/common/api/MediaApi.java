package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface MediaApi {

    /**
     * An upload ticket for one file to the object store: the media code (course), the object it
     * belongs to (episode, may be null) and the file extension (kind).
     */
    @GET("api/v1/media/token/")
    Observable<SBResponse<JsonElement>> fetchToken(@Query("code") String course, @Query("object_id") String episode, @Query("ext") String kind);
}

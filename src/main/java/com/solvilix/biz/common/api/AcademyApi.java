/*
 * Retrofit declarations for the academy endpoints, each returning an RxJava Observable of an
 * SBResponse: a section, a lecture and a lecture's live token are fetched by string id, and
 * learning progress is written back with a PUT.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Academy;
import com.solvilix.biz.common.model.Lecture;
import com.solvilix.biz.common.model.LiveToken;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface AcademyApi {
    @GET("api/v2/academy/sections/{id}/")
    Observable<SBResponse<Academy>> fetchAcademyLearning(@Path("id") String id);

    @GET("api/v2/academy/lectures/{id}/")
    Observable<SBResponse<Lecture>> fetchLecture(@Path("id") String id);

    @GET("api/v2/academy/lectures/{id}/token/")
    Observable<SBResponse<LiveToken>> fetchLiveToken(@Path("id") String id);

    /**
     * The map is serialized as the JSON request body, so its keys become the field names the
     * server receives.
     */
    @PUT("api/v2/academy/sections/{id}/learning/")
    Observable<SBResponse<JsonElement>> updateAcademyLearning(@Path("id") String id, @Body Map<String, Long> map);
}

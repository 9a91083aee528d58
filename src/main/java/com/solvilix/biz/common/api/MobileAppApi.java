package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Feature;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import rx.Observable;

/**
 * The app's latest announced feature, and marking it as shown to the user.
 */
public interface MobileAppApi {

    @GET("api/v1/mobile/feature/latest/")
    Observable<SBResponse<Feature>> fetchLatestFeature();

    @PUT("api/v1/mobile/feature/notify/")
    Observable<SBResponse<JsonElement>> notifyFeature();
}

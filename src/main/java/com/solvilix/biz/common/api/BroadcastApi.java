/*
 * A single Retrofit GET for the latest broadcasts, delivered as a list inside an SBResponse.
 */
package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Broadcast;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface BroadcastApi {
    @GET("api/v1/broadcast/latest/")
    Observable<SBResponse<List<Broadcast>>> fetchLatestBroadcast();
}

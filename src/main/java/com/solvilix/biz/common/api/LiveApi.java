/*
 * Fetches a live room's status by its string id through one Retrofit GET to the room's info
 * endpoint.
 */
package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.LiveStatus;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface LiveApi {
    @GET("api/v2/live/rooms/{id}/info/")
    Observable<SBResponse<LiveStatus>> fetchLiveStatus(@Path("id") String id);
}

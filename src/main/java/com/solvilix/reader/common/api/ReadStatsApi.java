package com.solvilix.reader.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.Stats;

import retrofit2.http.GET;

import rx.Observable;

/**
 * The signed-in user's reading stats: per-day and accumulated figures for the last days, newest
 * first.
 */
public interface ReadStatsApi {

    @GET("api/v1/read/stats/")
    Observable<SBResponse<Stats>> fetchStats();
}

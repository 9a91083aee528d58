/*
 * Fetches the list of user experiments through one parameterless Retrofit GET, wrapped in an
 * SBResponse.
 */
package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.UserExperiment;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface ExperimentApi {
    @GET("api/v2/experiment/user_experiment/")
    Observable<SBResponse<List<UserExperiment>>> fetchUserExperiment();
}

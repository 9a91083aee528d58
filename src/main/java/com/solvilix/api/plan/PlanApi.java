package com.solvilix.api.plan;

import com.google.gson.JsonElement;
import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.base.http.SBResponse;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Plans of one app ("read", "sentence", "listen"; the same routes as biz.common.api.UserPlanApi):
 * the plans to join, the user's plans, joining one and quitting the running one.
 */
public interface PlanApi {

    /**
     * chargedOnly 1 lists only the plans that cost coins.
     */
    @GET("api/v1/{app}/plan/")
    Observable<SBResponse<List<PlanInfo>>> fetchPlanInfo(@Path("app") String app,
            @Query("charged_only") int chargedOnly);

    @GET("api/v1/{app}/userplan/")
    Observable<SBResponse<List<UserPlan>>> fetchUserPlan(@Path("app") String app);

    @FormUrlEncoded
    @POST("api/v1/{app}/userplan/")
    Observable<SBResponse<JsonElement>> joinUserPlan(@Path("app") String app,
            @Field("plan_id") long planId);

    @PUT("api/v1/{app}/userplan/")
    Observable<SBResponse<JsonElement>> quitUserPlan(@Path("app") String app);
}

package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;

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
 * Userplan api routing.
 */

public interface UserPlanApi {

  /**
   * 获取计划列表
   *
   * @return Observable
   */
  @GET("api/v1/{app}/plan/")
  Observable<SBResponse<List<PlanInfo>>> fetchPlanInfo(@Path("app") String appName,
      @Query("charged_only") int chargedOnly);

  /**
   * 获取支持打卡的计划列表
   *
   * @return Observable
   */
  @GET("api/v1/{app}/userplan/")
  Observable<SBResponse<List<UserPlan>>> fetchUserPlan(@Path("app") String appName);

  /**
   * 领取计划
   *
   * @return Observable
   */
  @FormUrlEncoded
  @POST("api/v1/{app}/userplan/")
  Observable<SBResponse<JsonElement>> joinUserPlan(@Path("app") String appName,
      @Field("plan_id") long planId);

  /**
   * 弃用
   *
   * @return Observable
   */
  @PUT("api/v1/{app}/userplan/") Observable<SBResponse<JsonElement>> quitUserPlan(
      @Path("app") String appName);
}

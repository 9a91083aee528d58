/*
 * Implements PlanService by resolving the application context from AppContextHolder on each call
 * and delegating. Plan info and the check-in flag come from PlanUtils, and the three Observable
 * methods return the observables of the API-layer PlanService singleton directly.
 */
package com.solvilix.biz.plan.data.impl;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.mvp.BaseBizModel;
import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.data.PlanService;

import java.util.List;

import rx.Observable;

public class PlanServiceImpl extends BaseBizModel implements PlanService {

  @Override
  public AppPlanInfo getAppPlanInfo() {
    Context context = AppContextHolder.getContext();
    return PlanUtils.getPlanInfo(context);
  }

  @Override
  public Observable<List<UserPlan>> fetchUserPlans(String plan) {
    Context context = AppContextHolder.getContext();
    return com.solvilix.api.plan.PlanService.getInstance(context).fetchUserPlan(plan);
  }

  @Override
  public Observable<List<PlanInfo>> fetchPlanInfos(String plan, int type) {
    Context context = AppContextHolder.getContext();
    return com.solvilix.api.plan.PlanService.getInstance(context).fetchPlanInfo(plan, type);
  }

  @Override
  public Observable<JsonElement> fetchCheckinStatus(String plan) {
    Context context = AppContextHolder.getContext();
    // Forwards to the API service's quitUserPlan for the given plan key; the presenter reloads
    // plans when it succeeds.
    return com.solvilix.api.plan.PlanService.getInstance(context).quitUserPlan(plan);
  }

  @Override
  public boolean isCheckinEnabled() {
    Context context = AppContextHolder.getContext();
    // True only when PlanUtils identifies the sentence app.
    return PlanUtils.isSentenceApp(context);
  }

}

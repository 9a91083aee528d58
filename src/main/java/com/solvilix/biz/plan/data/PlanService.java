/*
 * Plan data operations for the home presenter: three return RxJava Observables for remote results
 * keyed by a plan string, and two answer synchronously from local app information.
 */
package com.solvilix.biz.plan.data;

import com.google.gson.JsonElement;
import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.biz.common.mvp.BizModel;
import com.solvilix.biz.plan.common.AppPlanInfo;

import java.util.List;

import rx.Observable;

public interface PlanService extends BizModel {

  Observable<List<UserPlan>> fetchUserPlans(String plan);

  Observable<List<PlanInfo>> fetchPlanInfos(String plan, int type);

  AppPlanInfo getAppPlanInfo();

  Observable<JsonElement> fetchCheckinStatus(String plan);

  boolean isCheckinEnabled();

}

/*
 * Contract for the plan list screen: it receives the user's own plans and the joinable plans
 * together in one update.
 */
package com.solvilix.biz.plan.home;

import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.plan.ui.listener.PlanRefreshListener;

import java.util.List;

public interface PlanListView extends MvpView<PlanRefreshListener> {

    void updatePlans(List<UserPlan> userPlanList, List<PlanInfo> planList);
}

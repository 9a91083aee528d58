/*
 * Hosts the plan list screen. It builds the user-plan and new-plan sections once and registers
 * both with the base presenter. On each updatePlans it swaps exactly one of their root views into
 * the container. A retry from the view is forwarded as a refresh request to the attached
 * PlanRefreshListener, if there is one.
 */
package com.solvilix.biz.plan.home.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.home.PlanListView;
import com.solvilix.biz.plan.ui.listener.PlanRefreshListener;

import java.util.List;

public class PlanListViewImpl extends BasePresenter<PlanRefreshListener> implements PlanListView {

    private View rootView;
    private LinearLayout container;
    private NewPlanSection newPlanSection;
    private UserPlanSection userPlanSection;

    public PlanListViewImpl(Activity activity, View rootView) {
        super(activity);
        this.rootView = rootView;
        container = (LinearLayout) this.rootView.findViewById(R.id.container);
        userPlanSection = new UserPlanSection(activity);
        newPlanSection = new NewPlanSection(activity);
        setRetryListener(new MvpView.RetryListener() {
            @Override
            public void onRetry() {
                // The listener may be absent when no view is attached, and then a retry does
                // nothing.
                if (getView() != null) {
                    getView().onRefresh();
                }
            }
        });
        registerView(userPlanSection);
        registerView(newPlanSection);
    }

    @Override
    protected int getIndicatorLayoutId() {
        return R.id.indicator_wrapper_plan_host;
    }

    @Override
    public void updatePlans(List<UserPlan> userPlanList, List<PlanInfo> planList) {
        // Clearing first keeps only one section in the container across repeated updates.
        container.removeAllViews();
        // userPlanList must be non-null. An empty list means the user has no plan, so the joinable
        // plans are shown instead.
        if (userPlanList.isEmpty()) {
            container.addView(newPlanSection.getRootView());
            newPlanSection.setPlans(planList);
        } else {
            container.addView(userPlanSection.getRootView());
            userPlanSection.updatePlans(userPlanList, planList);
        }
    }
}

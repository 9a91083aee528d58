/*
 * Top-level plan screen for the newer view layer. It inflates the plan view layout, creates the
 * user-plan and new-plan views once and registers both with the base view. When the failure
 * handler runs, it asks the attached NewPlanPresenter to quit.
 */
package com.solvilix.biz.plan.newplan.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.newplan.presenter.NewPlanPresenter;

public class PlanViewImpl extends SBMvpView<NewPlanPresenter> implements PlanView {

    private View rootView;
    private LinearLayout container;
    private NewPlanViewImpl newPlanView;
    private UserPlanViewImpl userPlanView;

    public PlanViewImpl(Activity activity) {
        this(activity, LayoutInflater.from(activity).inflate(R.layout.biz_plan_layout_plan_view, null));
    }

    public PlanViewImpl(Activity activity, View rootView) {
        super(activity);
        this.rootView = rootView;
        container = (LinearLayout) this.rootView.findViewById(R.id.container);
        userPlanView = new UserPlanViewImpl(activity);
        newPlanView = new NewPlanViewImpl(activity);
        setOnHandleFailureListener(new SBMvpViewContract.FailureHandler() {
            @Override
            public void onHandleFailure() {
                // getModel can be null when no presenter is attached, and then the failure is not
                // forwarded.
                if (getModel() != null) {
                    getModel().onQuitClicked();
                }
            }
        });
        registerView(userPlanView);
        registerView(newPlanView);
    }

    @Override
    protected int getIndicatorId() {
        return R.id.indicator_wrapper_plan_host;
    }
}

/*
 * Holds the cards for a user's ongoing plan. It inflates the user plan layout when none is given,
 * then attaches a check-in card to the process container and a page card to the complete
 * container. rootView is assigned before either card is created because both containers are looked
 * up inside it.
 */
package com.solvilix.biz.plan.newplan.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.view.PlanCheckinView;
import com.solvilix.biz.plan.view.PlanPageView;

public class UserPlanViewImpl extends SBMvpView<Object> implements UserPlanView {

    private View rootView;
    private PlanCheckinView processCard;
    private PlanPageView completeCard;

    public UserPlanViewImpl(Activity activity) {
        this(activity, LayoutInflater.from(activity).inflate(R.layout.biz_plan_fragment_user_plan, null));
    }

    public UserPlanViewImpl(Activity activity, View rootView) {
        super(activity);
        this.rootView = rootView;
        processCard = new PlanCheckinView(getActivity(), this.rootView.findViewById(R.id.container_userplan_process));
        completeCard = new PlanPageView(getActivity(), this.rootView.findViewById(R.id.container_userplan_complete));
    }
}

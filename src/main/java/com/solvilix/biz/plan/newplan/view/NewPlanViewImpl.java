/*
 * Shows the join options for a user without a plan: a period card and a sentence card. Each card
 * is built once from the inflated layout and given this view as its presenter. A card click
 * arrives in joinPlan with a period, which is matched against the stored plans to open the join
 * confirmation screen.
 */
package com.solvilix.biz.plan.newplan.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.activity.JoinPlanConfirmActivity;
import com.solvilix.biz.plan.common.JoinPlanInfo;
import com.solvilix.biz.plan.newplan.presenter.NewPlanView;

import java.util.ArrayList;
import java.util.List;

public class NewPlanViewImpl extends SBMvpView implements NewPlanView, PlanCardsView {

    private View rootView;
    private LinearLayout descriptionContainer;
    private PeriodPlanCard normalPlanCard;
    private SentencePlanCard sentencePlanCard;
    private List<PlanInfo> plans = new ArrayList<>();

    public NewPlanViewImpl(Activity activity) {
        this(activity, LayoutInflater.from(activity).inflate(R.layout.biz_plan_fragment_new_plan, null));
    }

    /**
     * rootView is assigned before the card setup because both init methods search it for their
     * containers.
     */
    public NewPlanViewImpl(Activity activity, View rootView) {
        super(activity);
        this.rootView = rootView;
        descriptionContainer = (LinearLayout) this.rootView.findViewById(R.id.container_plan_description);
        initNormalPlanCard();
        initSentencePlanCard();
    }

    private void initNormalPlanCard() {
        View cardView = rootView.findViewById(R.id.container_normal_plan);
        normalPlanCard = new PeriodPlanCard(getActivity(), cardView);
        // Registers this view so that PeriodPlanCard clicks call joinPlan with 7 or 30.
        normalPlanCard.setPresenter(this);
    }

    private void initSentencePlanCard() {
        View cardView = rootView.findViewById(R.id.container_sentence_plan);
        sentencePlanCard = new SentencePlanCard(getActivity(), cardView);
        // SentencePlanCard clicks arrive here with 30 or 60.
        sentencePlanCard.setPresenter(this);
    }

    @Override
    public void joinPlan(int period) {
        // The first plan whose period matches is copied into a JoinPlanInfo, and the break stops
        // any further matches; with no match, no screen opens.
        for (PlanInfo planInfo : plans) {
            if (planInfo.period != period) {
                continue;
            }
            JoinPlanInfo joinPlanInfo = new JoinPlanInfo();
            joinPlanInfo.id = planInfo.id;
            joinPlanInfo.period = period;
            joinPlanInfo.coins = planInfo.coins;
            joinPlanInfo.price = planInfo.price;
            getActivity().startActivity(JoinPlanConfirmActivity.createIntent(getActivity(), joinPlanInfo));
            break;
        }
    }
}

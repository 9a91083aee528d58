/*
 * Landing page for choosing a plan. The constructor builds a NormalPlanCard and a SentencePlanCard
 * from sub-views and registers itself as the listener of each, and the history link opens
 * HistoryPlanActivity. bindPlans shows the root, picks the visible card from the app's plan type
 * and keeps a copy of the offered plans. When a card reports a period, onPlanSelected finds the
 * plan with that period and opens JoinPlanConfirmActivity with its id, coins and price.
 */
package com.solvilix.biz.plan.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.biz.plan.OnPlanSelectedListener;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.activity.HistoryPlanActivity;
import com.solvilix.biz.plan.activity.JoinPlanConfirmActivity;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.common.JoinPlanInfo;

import java.util.ArrayList;
import java.util.List;

public class PlanPageView implements OnPlanSelectedListener {

    private View rootView;

    private Activity activity;

    private NormalPlanCard normalPlanCard;

    private SentencePlanCard sentencePlanCard;

    /**
     * Holds a copy of the list from the last bindPlans call; it stays empty until then, so a
     * selection made earlier opens nothing.
     */
    private List<PlanInfo> planList = new ArrayList<PlanInfo>();


    public PlanPageView(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        View normalPlanView = rootView.findViewById(R.id.container_normal_plan);
        normalPlanCard = new NormalPlanCard(activity, normalPlanView);
        // Both cards report clicks back here through onPlanSelected.
        normalPlanCard.setListener(PlanPageView.this);

        View sentencePlanView = rootView.findViewById(R.id.container_sentence_plan);
        sentencePlanCard = new SentencePlanCard(activity, sentencePlanView);
        sentencePlanCard.setListener(PlanPageView.this);

        TextView historyTextView = (TextView) rootView.findViewById(R.id.tv_plan_history);
        historyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(HistoryPlanActivity.createIntent(PlanPageView.this.activity));
            }
        });

    }

    /**
     * 填充计划落地页数据
     */
    public void bindPlans(List<PlanInfo> planList) {

        rootView.setVisibility(View.VISIBLE);

        AppPlanInfo planInfo = PlanUtils.getPlanInfo(getActivity());
        // Type 1 shows the sentence card; every other value shows the normal card.
        if (planInfo.planType == 1) {
            normalPlanCard.hide();
            sentencePlanCard.show();
            // 初始化句子计划数据
            this.planList.clear();
            // Cleared and refilled, so the stored list does not follow later changes to the
            // caller's list.
            this.planList.addAll(planList);

        } else {
            normalPlanCard.show();
            sentencePlanCard.hide();
            // 初始化普通计划数据
            this.planList.clear();
            this.planList.addAll(planList);
        }
    }

    @Override
    public void onPlanSelected(int period) {

        // Only the first plan with a matching period is used; if none matches, the click does
        // nothing.
        for (PlanInfo p : planList) {
            if (p.period == period) {
                JoinPlanInfo info = new JoinPlanInfo();
                info.id = p.id;
                info.period = period;
                info.coins = p.coins;
                info.price = p.price;

                activity.startActivity(JoinPlanConfirmActivity.createIntent(activity, info));
                break;
            }
        }
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    private Activity getActivity() {
        return activity;
    }
}

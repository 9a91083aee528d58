/*
 * Fills and wires the two sentence plan options, 30 days and 60 days, inside one card view. Unlike
 * the period card, it does not read the plan type. The constructor sets itself as the click
 * listener on both options and writes fixed titles, day counts, margin texts and icons. A click
 * passes the option's period to the presenter's joinPlan.
 */
package com.solvilix.biz.plan.newplan.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.newplan.presenter.NewPlanView;

public class SentencePlanCard implements View.OnClickListener {

    private View rootView;
    private NewPlanView presenter;

    public SentencePlanCard(Activity activity, View view) {
        this.rootView = view;
        View plan30View = rootView.findViewById(R.id.sentence_plan_30);
        View plan60View = rootView.findViewById(R.id.sentence_plan_60);
        // Wiring clicks before binding does no harm, since binding only sets texts and icons.
        plan30View.setOnClickListener(this);
        plan60View.setOnClickListener(this);
        bindThirtyDayCard(plan30View);
        bindSixtyDayCard(plan60View);
    }

    /**
     * The parameter hides the rootView field, so lookups stay inside the single option view.
     */
    private void bindThirtyDayCard(View rootView) {
        TextView tvPlanTitle = (TextView) rootView.findViewById(R.id.tv_plan_title);
        TextView tvDayTime = (TextView) rootView.findViewById(R.id.tv_plan_day_time);
        TextView tvInitMargin = (TextView) rootView.findViewById(R.id.tv_plan_init_margin);
        TextView tvReturnMargin = (TextView) rootView.findViewById(R.id.tv_plan_return_margin);
        ImageView rewardView = (ImageView) rootView.findViewById(R.id.iv_plan_reward);

        tvPlanTitle.setText(" 30天炼句计划");
        tvDayTime.setText("30");
        // The initial margin text is 0 for both sentence options; only the return text differs,
        // with 100 here and 250 for sixty days.
        tvInitMargin.setText("0");
        tvReturnMargin.setText("100");
        rewardView.setBackgroundResource(R.drawable.biz_icon_plan_purchase);
    }

    private void bindSixtyDayCard(View rootView) {
        TextView tvPlanTitle = (TextView) rootView.findViewById(R.id.tv_plan_title);
        TextView tvDayTime = (TextView) rootView.findViewById(R.id.tv_plan_day_time);
        TextView tvInitMargin = (TextView) rootView.findViewById(R.id.tv_plan_init_margin);
        TextView tvReturnMargin = (TextView) rootView.findViewById(R.id.tv_plan_return_margin);
        ImageView rewardView = (ImageView) rootView.findViewById(R.id.iv_plan_reward);

        tvPlanTitle.setText(" 60天炼句计划");
        tvDayTime.setText("60");
        tvInitMargin.setText("0");
        tvReturnMargin.setText("250");
        rewardView.setBackgroundResource(R.drawable.biz_icon_plan_box);
    }

    public void setPresenter(NewPlanView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // The period sent must equal a PlanInfo period for NewPlanViewImpl.joinPlan to find a
        // plan; if no presenter is set, the click does nothing.
        if (v.getId() == R.id.sentence_plan_30) {
            if (presenter != null) {
                presenter.joinPlan(30);
            }
        } else if (v.getId() == R.id.sentence_plan_60) {
            if (presenter != null) {
                presenter.joinPlan(60);
            }
        }
    }
}

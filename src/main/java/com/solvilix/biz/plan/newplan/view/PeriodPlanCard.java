/*
 * Fills and wires the two period options, 7 days and 30 days, inside one card view. The
 * constructor reads the current plan type through PlanUtils and writes a titled, fixed set of
 * texts and an icon into each option. It then makes the card its own click listener, so a click is
 * turned into a period and passed to the presenter's joinPlan.
 */
package com.solvilix.biz.plan.newplan.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.newplan.presenter.NewPlanView;

public class PeriodPlanCard implements View.OnClickListener {

    private View rootView;
    private NewPlanView presenter;

    public PeriodPlanCard(Activity activity, View view) {
        this.rootView = view;
        View plan7View = rootView.findViewById(R.id.plan_period_7);
        View plan30View = rootView.findViewById(R.id.plan_period_30);
        AppPlanInfo appPlanInfo = PlanUtils.getPlanInfo(activity);
        // Binding only changes text and icons, so clicks are wired for every plan type, even one
        // that leaves the options unfilled.
        bindPeriodCards(plan7View, plan30View, appPlanInfo.planType);
        plan7View.setOnClickListener(this);
        plan30View.setOnClickListener(this);
    }

    // plan types: 0 read, 2 listen
    private void bindPeriodCards(View plan7View, View plan30View, int planType) {
        // Only types 0 and 2 fill the options; any other type, including 1, leaves the layout's
        // own contents untouched.
        switch (planType) {
            case 0:
                bindSevenDayCard(plan7View, "阅读");
                bindThirtyDayCard(plan30View, "阅读");
                break;
            case 2:
                bindSevenDayCard(plan7View, "听力");
                bindThirtyDayCard(plan30View, "听力");
                break;
            default: break;
        }
    }

    /**
     * The rootView parameter hides the field, so all lookups happen inside the single option view
     * rather than the whole card.
     */
    private void bindSevenDayCard(View rootView, String planTitle) {
        TextView tvPlanTitle = (TextView) rootView.findViewById(R.id.tv_plan_title);
        TextView tvDayTime = (TextView) rootView.findViewById(R.id.tv_plan_day_time);
        TextView tvInitMargin = (TextView) rootView.findViewById(R.id.tv_plan_init_margin);
        TextView tvReturnMargin = (TextView) rootView.findViewById(R.id.tv_plan_return_margin);
        ImageView rewardView = (ImageView) rootView.findViewById(R.id.iv_plan_reward);

        // The plan word passed from bindPeriodCards is placed into the title pattern, and the
        // leading space is kept.
        tvPlanTitle.setText(String.format(" 7天%s计划", planTitle));
        tvDayTime.setText("7");
        tvInitMargin.setText("500");
        tvReturnMargin.setText("600");
        rewardView.setBackgroundResource(R.drawable.biz_icon_plan_purchase);
    }

    private void bindThirtyDayCard(View rootView, String planTitle) {
        TextView tvPlanTitle = (TextView) rootView.findViewById(R.id.tv_plan_title);
        TextView tvDayTime = (TextView) rootView.findViewById(R.id.tv_plan_day_time);
        TextView tvInitMargin = (TextView) rootView.findViewById(R.id.tv_plan_init_margin);
        TextView tvReturnMargin = (TextView) rootView.findViewById(R.id.tv_plan_return_margin);
        ImageView rewardView = (ImageView) rootView.findViewById(R.id.iv_plan_reward);

        // Uses the same child ids as the seven-day option, with its own fixed texts and the box
        // icon.
        tvPlanTitle.setText(String.format(" 30天%s计划", planTitle));
        tvDayTime.setText("30");
        tvInitMargin.setText("2000");
        tvReturnMargin.setText("2500");
        rewardView.setBackgroundResource(R.drawable.biz_icon_plan_box);
    }

    public void setPresenter(NewPlanView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Each click is mapped by view id to its period; if no presenter is set, the click is
        // ignored.
        if (v.getId() == R.id.plan_period_7) {
            if (presenter != null) {
                presenter.joinPlan(7);
            }
        } else if (v.getId() == R.id.plan_period_30) {
            if (presenter != null) {
                presenter.joinPlan(30);
            }
        }
    }
}

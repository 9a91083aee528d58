/*
 * Builds the plan choice card with a 7-day and a 30-day option. The constructor fills both option
 * views with fixed figures according to the plan type from PlanUtils, then registers itself as
 * their click handler. A click is turned into its period number and passed to the
 * OnPlanSelectedListener given through setListener. show and hide only toggle the container's
 * visibility.
 */
package com.solvilix.biz.plan.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.biz.plan.OnPlanSelectedListener;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;

public class NormalPlanCard implements View.OnClickListener {

    /**
     * Parent view holding both options; show and hide act on it alone.
     */
    private View container;

    /**
     * Receives the chosen period; while it is null, clicks are ignored.
     */
    private OnPlanSelectedListener listener;


    public NormalPlanCard(Activity activity, View container) {
        this.container = container;

        View day7Plan = container.findViewById(R.id.plan_period_7);
        View day30Plan = container.findViewById(R.id.plan_period_30);

        // The plan type is read only here, so a later change is not reflected until a new card is
        // built.
        bindPlanType(day7Plan, day30Plan, PlanUtils.getPlanInfo(activity).planType);

        // Both options share this handler, which tells them apart by view id in onClick.
        day7Plan.setOnClickListener(this);
        day30Plan.setOnClickListener(this);
    }

    /**
     * Plan types 0 and 2 fill both options the same way; any other type leaves the views as the
     * layout defines them.
     */
    private void bindPlanType(View day7Plan, View day30Plan, int planType) {
        switch (planType) {
            case 0:
                bindSevenDayPlan(day7Plan, "");
                bindThirtyDayPlan(day30Plan, "");
                break;

            case 2:
                bindSevenDayPlan(day7Plan, "");
                bindThirtyDayPlan(day30Plan, "");
                break;

            default:
                break;
        }
    }

    /**
     * Fills the 7-day option with 500 coins in, 600 back and the purchase icon; coins is used only
     * in the title format.
     */
    private void bindSevenDayPlan(View day7Plan, String coins) {
        TextView title = (TextView) day7Plan.findViewById(R.id.tv_plan_title);
        TextView dayTime = (TextView) day7Plan.findViewById(R.id.tv_plan_day_time);
        TextView initCoins = (TextView) day7Plan.findViewById(R.id.tv_plan_init_margin);
        TextView returnCoins = (TextView) day7Plan.findViewById(R.id.tv_plan_return_margin);
        ImageView imageView = (ImageView) day7Plan.findViewById(R.id.iv_plan_reward);

        title.setText(String.format("", coins));
        dayTime.setText("7");
        initCoins.setText("500");
        returnCoins.setText("600");
        imageView.setBackgroundResource(R.drawable.biz_plan_icon_plan_purchase);
    }

    /**
     * Uses the same child ids as the 7-day option, but looked up inside the 30-day view: 2000 in,
     * 2500 back, box icon.
     */
    private void bindThirtyDayPlan(View day30Plan, String coins) {
        TextView title = (TextView) day30Plan.findViewById(R.id.tv_plan_title);
        TextView dayTime = (TextView) day30Plan.findViewById(R.id.tv_plan_day_time);
        TextView initCoins = (TextView) day30Plan.findViewById(R.id.tv_plan_init_margin);
        TextView returnCoins = (TextView) day30Plan.findViewById(R.id.tv_plan_return_margin);
        ImageView imageView = (ImageView) day30Plan.findViewById(R.id.iv_plan_reward);

        title.setText(String.format("", coins));
        dayTime.setText("30");
        initCoins.setText("2000");
        returnCoins.setText("2500");
        imageView.setBackgroundResource(R.drawable.biz_plan_icon_plan_box);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two option views fall through without effect.
        int id = v.getId();
        if (id == R.id.plan_period_7) {
            if (listener != null) {
                listener.onPlanSelected(7);
            }
        } else if (id == R.id.plan_period_30) {
            if (listener != null) {
                listener.onPlanSelected(30);
            }
        }
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }


    public void setListener(OnPlanSelectedListener listener) {
        this.listener = listener;
    }
}

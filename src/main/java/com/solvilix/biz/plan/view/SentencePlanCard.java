/*
 * Sentence plan choice card with a 30-day and a 60-day option. The constructor sends clicks on
 * both option views to itself and fills them with fixed figures, whatever the plan type. A click
 * becomes period 30 or 60 and goes to the listener set through setListener; show and hide toggle
 * the container.
 */
package com.solvilix.biz.plan.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.biz.plan.OnPlanSelectedListener;
import com.solvilix.biz.plan.R;

public class SentencePlanCard implements View.OnClickListener {

    /**
     * Null until setListener is called; clicks are ignored while it is null.
     */
    private OnPlanSelectedListener listener;

    private View container;



    public SentencePlanCard(Activity activity, View container) {
        this.container = container;

        View day30Plan = container.findViewById(R.id.sentence_plan_30);
        View day60Plan = container.findViewById(R.id.sentence_plan_60);

        // Registering the handler before binding has no effect on the result, because binding only
        // sets text and images.
        day30Plan.setOnClickListener(this);
        day60Plan.setOnClickListener(this);

        bindSentencePlan30(day30Plan);
        bindSentencePlan60(day60Plan);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two option views fall through without effect.
        int id = v.getId();
        if (id == R.id.sentence_plan_30) {
            if (listener != null) {
                listener.onPlanSelected(30);
            }
        } else {
            if (id == R.id.sentence_plan_60) {
                if (listener != null) {
                    listener.onPlanSelected(60);
                }
            }
        }
    }

    /**
     * Both options look up the same child ids within their own view, so the two bind methods
     * differ only in figures. This one sets 0 coins in, 100 back and the purchase icon.
     */
    private void bindSentencePlan30(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_plan_title);
        TextView dayTime = (TextView) view.findViewById(R.id.tv_plan_day_time);
        TextView initCoins = (TextView) view.findViewById(R.id.tv_plan_init_margin);
        TextView returnCoins = (TextView) view.findViewById(R.id.tv_plan_return_margin);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_plan_reward);

        title.setText("");
        dayTime.setText("30");
        initCoins.setText("0");
        returnCoins.setText("100");
        imageView.setBackgroundResource(R.drawable.biz_plan_icon_plan_purchase);
    }

    /**
     * Fills the 60-day option with 0 in, 250 back and the box icon.
     */
    private void bindSentencePlan60(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_plan_title);
        TextView dayTime = (TextView) view.findViewById(R.id.tv_plan_day_time);
        TextView initCoins = (TextView) view.findViewById(R.id.tv_plan_init_margin);
        TextView returnCoins = (TextView) view.findViewById(R.id.tv_plan_return_margin);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_plan_reward);

        title.setText("");
        dayTime.setText("60");
        initCoins.setText("0");
        returnCoins.setText("250");
        imageView.setBackgroundResource(R.drawable.biz_plan_icon_plan_box);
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

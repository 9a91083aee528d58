/*
 * Lets the user pick a plan length and passes the matching plan on to JoinPlanConfirmActivity.
 * Plan options arrive as JSON in the "plan_info" extra. One of two cards is shown depending on the
 * app's plan type, and either card reports the chosen period through onPlanSelected. The activity
 * stays registered with EventBusHelper from creation to destruction and finishes when a
 * PositionEvent of TYPE_SECOND arrives, as posted after a successful join.
 */
package com.solvilix.biz.plan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PositionEvent;
import com.solvilix.biz.plan.OnPlanSelectedListener;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.common.JoinPlanInfo;
import com.solvilix.biz.plan.view.NormalPlanCard;
import com.solvilix.biz.plan.view.SentencePlanCard;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class JoinPlanActivity extends SnapshotFeedbackActivity implements OnPlanSelectedListener {

    private List<PlanInfo> plans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPlanInfo appPlanInfo = PlanUtils.getPlanInfo(this);
        getSupportActionBar().setTitle(appPlanInfo.title);
        setContentView(R.layout.biz_plan_activity_rejoin_plan);

        // A missing or blank extra leaves plans empty, so any selection then finds no match and
        // does nothing.
        String json = getIntent().getStringExtra("plan_info");
        if (!StringUtils.isBlank(json)) {
            plans.addAll(Model.fromJsonToList(json, PlanInfo.class));
        }

        /**
         * 两个计划容器，只显示一个。
         */
        View normalPlanLayout = findViewById(R.id.container_normal_plan);
        NormalPlanCard normalPlanCard = new NormalPlanCard(this, normalPlanLayout);
        normalPlanCard.setListener(this);

        View sentencePlanLayout = findViewById(R.id.container_sentence_plan);
        SentencePlanCard sentencePlanCard = new SentencePlanCard(this, sentencePlanLayout);
        sentencePlanCard.setListener(this);

        TextView historyView = (TextView) findViewById(R.id.tv_plan_history);
        // The history link is optional in the layout and is wired only when present.
        if (historyView != null) {
            historyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(HistoryPlanActivity.createIntent(JoinPlanActivity.this));
                }
            });
        }

        // App plan type 1 shows the sentence card and any other type shows the normal card.
        if (PlanUtils.getPlanInfo(this).planType == 1) {
            normalPlanCard.hide();
            sentencePlanCard.show();
        } else {
            normalPlanCard.show();
            sentencePlanCard.hide();
        }
        // Registration here is paired with unregister in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onPlanSelected(int period) {
        // The first plan whose period matches wins, and later duplicates are ignored. With no
        // match, nothing opens.
        for (PlanInfo info : plans) {
            if (info.period == period) {
                JoinPlanInfo planInfo = new JoinPlanInfo();
                planInfo.id = info.id;
                planInfo.period = period;
                planInfo.coins = info.coins;
                planInfo.price = info.price;
                startActivity(JoinPlanConfirmActivity.createIntent(this, planInfo));
                return;
            }
        }
    }

    /**
     * Finishes this screen when a join elsewhere in the flow has succeeded.
     */
    public void onEventMainThread(PositionEvent event) {
        if (event.getPosition() == PositionEvent.TYPE_SECOND) {
            finish();
        }
    }
}

/*
 * Lists the user's past plans for the current app, grouped by the year each plan was joined.
 * loadPlans fetches the user's plans, stores them in plans, and then chains a plan-info request
 * whose success starts the rendering. Plans still in process are skipped. The rest are bucketed
 * into plansByYear, which gets one inflated group view per year and one row per plan; tapping a
 * row opens PlanDetailActivity. On failure the failure indicator is shown, and tapping it calls
 * loadPlans again.
 */
package com.solvilix.biz.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.api.plan.PlanService;
import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.functions.Func1;

public class HistoryPlanActivity extends SnapshotFeedbackActivity {

    private LinearLayout container;
    private IndicatorWrapper indicator;

    /**
     * Raw list from fetchUserPlan, cleared and refilled inside the flatMap before the plan-info
     * request is made.
     */
    private List<UserPlan> plans = new ArrayList<>();
    /**
     * LinkedHashMap keeps years in the order they are first met while walking plans, so groups
     * follow the server's list order rather than being sorted.
     */
    private LinkedHashMap<String, List<UserPlan>> plansByYear = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_plan_activity_history_plan);

        container = (LinearLayout) findViewById(R.id.container_records_bar);
        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.OnHandleFailureListener() {
            @Override
            public void onHandleFailure() {
                // Tapping the failure indicator retries the full load.
                loadPlans();
            }
        });

        loadPlans();
    }

    /**
     * Runs two requests in sequence: user plans, then plan info. An error in either one reaches
     * onFailure.
     */
    private void loadPlans() {
        showIndicator();

        final String planId = PlanUtils.getPlanInfo(this).plan;
        PlanService.getInstance(this)
                .fetchUserPlan(planId)
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        List<UserPlan> data = (List<UserPlan>) o;
                        return loadPlanInfo(data);
                    }

                    public Observable<List<PlanInfo>> loadPlanInfo(List<UserPlan> data) {
                        plans.clear();
                        plans.addAll(data);
                        // The category "sentence" maps to type 0 and any other category maps to
                        // type 1, as in BuyPlanActivity.
                        int planType = StringUtils.equals(planId, "sentence") ? 0 : 1;
                        return PlanService.getInstance(HistoryPlanActivity.this).fetchPlanInfo(planId, planType);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(this.<List<PlanInfo>>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<PlanInfo>>() {

                    @Override
                    public void onSuccess(List<PlanInfo> data) {
                        onPlanInfos(data);
                    }

                    // The PlanInfo list itself is not read; its arrival only signals that the
                    // plans stored earlier can be rendered.
                    public void onPlanInfos(List<PlanInfo> data) {
                        showPlansByYear();
                        hideIndicator();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showError();
                    }
                });
    }

    private void showPlansByYear() {
        for (UserPlan plan : plans) {
            // In-process plans are left out of both the grouping and the display.
            if (plan.isInProcess()) continue;

            String year = PlanUtils.getYear(plan.dateJoined);
            // Example: plans a, b, c joined in years Y1, Y2, Y1 produce Y1 → [a, c] and then Y2 →
            // [b].
            if (plansByYear.containsKey(year)) {
                plansByYear.get(year).add(plan);
            } else {
                // A new list per year; this local variable shadows the field of the same name.
                List<UserPlan> plans = new ArrayList<>();
                plans.add(plan);
                plansByYear.put(year, plans);
            }
        }
        for (Map.Entry<String, List<UserPlan>> entry : plansByYear.entrySet()) {
            // Inflating with a null parent means the root's layout attributes are not applied
            // until container.addView.
            LinearLayout yearPlanLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.biz_plan_layout_plan_history_item, null);
            fillYearGroup(yearPlanLayout, entry);
            container.addView(yearPlanLayout);
        }
    }

    private void fillYearGroup(LinearLayout yearPlanLayout, final Map.Entry<String, List<UserPlan>> entry) {
        ((TextView) yearPlanLayout.findViewById(R.id.tv_history_year))
                .setText(String.format("%s年%s", entry.getKey(), PlanUtils.getPlanInfo(this).title));

        for (final UserPlan plan : entry.getValue()) {
            View item = LayoutInflater.from(this).inflate(
                    R.layout.biz_plan_item_plan_record, null);
            TextView tvJoinedDate = (TextView) item.findViewById(R.id.joined_date);
            TextView tvExpiredDate = (TextView) item.findViewById(R.id.expired_date);
            ImageView imgStatus = (ImageView) item.findViewById(R.id.stats);

            // Drops the first five characters of the formatted date; a string shorter than five
            // characters would throw StringIndexOutOfBoundsException.
            tvJoinedDate.setText(PlanUtils.formatDate(plan.dateJoined).substring(5));
            tvExpiredDate.setText(PlanUtils.formatDate(plan.dateExpired).substring(5));

            // Finished plans get the green/gray color and the complete icon, and failed plans get
            // the text3 color and the uncomplete icon. Plans that are neither keep the layout
            // defaults.
            if (plan.isFinished()) {
                if (plan.isInProcess()) continue;
                tvJoinedDate.setTextColor(getResources().getColor(R.color.biz_plan_color_298_green_222_gray));
                tvExpiredDate.setTextColor(getResources().getColor(R.color.biz_plan_color_298_green_222_gray));
                imgStatus.setImageResource(R.drawable.biz_plan_icon_plan_status_complete);
            } else if (plan.isFailed()) {
                tvJoinedDate.setTextColor(getResources().getColor(R.color.color_base_text3));
                tvExpiredDate.setTextColor(getResources().getColor(R.color.color_base_text3));
                imgStatus.setImageResource(R.drawable.biz_plan_icon_plan_status_uncomplete);
            }

            // Only rows for plans not in process are made clickable and added to the year group.
            if (!plan.isInProcess()) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // plan is final so this listener sees the plan of its own row.
                        Intent intent = PlanDetailActivity.createIntent(HistoryPlanActivity.this, plan);
                        startActivity(intent);
                    }
                });

                yearPlanLayout.addView(item);
            }
        }
    }

    private void showIndicator() {
        if (indicator != null) {
            indicator.showIndicator();
        }
    }

    private void hideIndicator() {
        if (indicator != null) {
            indicator.hideIndicator();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailureIndicator();
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, HistoryPlanActivity.class);
    }
}

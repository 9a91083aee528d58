/*
 * Shows the state of the user's current plan and asks for confirmation before the user quits it.
 * updatePlans hides both cards and then judges only by the first plan in the list. For a failed or
 * finished plan it hands the joinable plans to the complete card; while the plan is in process it
 * hands the plan itself to the check-in card. A confirmed quit reaches the attached
 * PlanResetListener through onReset.
 */
package com.solvilix.biz.plan.home.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.home.UserPlanListView;
import com.solvilix.biz.plan.ui.listener.PlanResetListener;
import com.solvilix.biz.plan.view.PlanCheckinView;
import com.solvilix.biz.plan.view.PlanPageView;

import java.util.List;

public class UserPlanSection extends BasePresenter<PlanResetListener> implements UserPlanListView {

    private View rootView;
    private PlanCheckinView processCard;
    private PlanPageView completeCard;

    public UserPlanSection(Activity activity) {
        this(activity, LayoutInflater.from(activity).inflate(R.layout.biz_plan_fragment_user_plan, null));
    }

    public UserPlanSection(Activity activity, View rootView) {
        super(activity);
        this.rootView = rootView;
        initProcessCard();
        initCompleteCard();
    }

    public View getRootView() {
        return rootView;
    }

    private void initProcessCard() {
        processCard = new PlanCheckinView(getActivity(), rootView.findViewById(R.id.container_userplan_process));
    }

    private void initCompleteCard() {
        completeCard = new PlanPageView(getActivity(), rootView.findViewById(R.id.container_userplan_complete));
    }

    private void refresh(List<UserPlan> userPlanList, List<PlanInfo> planList) {
        // Both cards are hidden first, so an empty list, or a first plan in none of the three
        // states, leaves neither card shown by this method.
        processCard.hide();
        completeCard.hide();
        if (!userPlanList.isEmpty()) {
            UserPlan userPlan = userPlanList.get(0);
            if (userPlan.isFailed()) {
                completeCard.bindPlans(planList);
            } else if (userPlan.isFinished()) {
                completeCard.bindPlans(planList);
            } else if (userPlan.isInProcess()) {
                // The second argument is true when the user has more than one plan; for example,
                // two plans give true.
                processCard.bindPlan(userPlan, userPlanList.size() > 1);
            }
        }
    }

    public void updatePlans(List<UserPlan> userPlanList, List<PlanInfo> planList) {
        refresh(userPlanList, planList);
    }

    @Override
    public void showQuitDialog(boolean preview, int wilpoints) {
        String message = "确认退出计划？";
        // The fixed prompt is replaced by the formatted resource text only outside preview and
        // when wilpoints is non-zero; for example, preview false with 50 puts 50 into the
        // resource's format placeholder.
        if (!preview && wilpoints != 0) {
            message = String.format(getActivity().getResources().getString(R.string.biz_plan_text_plan_quit), wilpoints);
        }
        // Html.fromHtml lets the message carry HTML markup from the resource string. The negative
        // button has no listener and just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getView() != null) {
                            getView().onReset();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

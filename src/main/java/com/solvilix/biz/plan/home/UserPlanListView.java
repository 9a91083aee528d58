package com.solvilix.biz.plan.home;

import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.plan.ui.listener.PlanResetListener;

/**
 * The section of a user who has plans; its listener quits the running plan.
 */
public interface UserPlanListView extends MvpView<PlanResetListener> {

    /**
     * Asks whether to quit the plan; with preview false and a deposit, the message tells the
     * wilpoints (coins) kept.
     */
    void showQuitDialog(boolean preview, int wilpoints);
}

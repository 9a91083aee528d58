/*
 * Callback set on the plan list view; the home presenter reloads plans in onRefresh.
 */
package com.solvilix.biz.plan.ui.listener;

import com.solvilix.base.presenter.PresenterView;

public interface PlanRefreshListener extends PresenterView {

  void onRefresh();

}

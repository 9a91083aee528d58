/*
 * Callback set on the user-plan dialog; the home presenter answers onReset by calling
 * fetchCheckinStatus and then reloading.
 */
package com.solvilix.biz.plan.ui.listener;

import com.solvilix.base.presenter.PresenterView;

public interface PlanResetListener extends PresenterView {

  void onReset();

}

package com.solvilix.biz.plan.home;

import com.solvilix.base.presenter.PresenterView;

/**
 * The listener side of the plan-offer section (NewPlanSection).
 */
public interface PlanCardListener extends PresenterView {
}

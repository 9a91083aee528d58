package com.solvilix.biz.plan.ui;

/**
 * The presenter of the plan tab (PlanHomeFragment).
 */
public interface PlanHomePresenter {
}

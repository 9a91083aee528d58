/*
 * Model contract for the new-plan screen, exposing one quit action.
 */
package com.solvilix.biz.plan.newplan.presenter;

import com.solvilix.base.mvp3.ViewModel;

public interface NewPlanPresenter extends ViewModel {

    void onQuitClicked();
}

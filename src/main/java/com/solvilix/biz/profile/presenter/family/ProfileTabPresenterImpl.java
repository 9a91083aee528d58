/*
 * Presenter for a profile navigation view with no model. bindView finds the view and gives it a
 * presenter whose click handlers each call the matching open method on the view. unbindView drops
 * the view, and onProfileVisible does nothing.
 */
package com.solvilix.biz.profile.presenter.family;

import com.solvilix.base.presenter.Releasable;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.profile.presenter.ProfileTabPresenter;
import com.solvilix.biz.profile.presenter.contract.ProfileNavigationPresenter;
import com.solvilix.biz.profile.view.ProfileNavigationView;

public class ProfileTabPresenterImpl extends BasePresenter<Releasable> implements ProfileTabPresenter {

    @Override
    protected Releasable provideModel() {
        // No model: the base class receives null.
        return null;
    }

    private ProfileNavigationView view;

    @Override
    protected void bindView() {
        // The handlers read the view field at click time, so they rely on bindView having run and
        // unbindView not yet having run.
        view = findView(ProfileNavigationView.class);
        view.setPresenter(new ProfileNavigationPresenter() {
            @Override
            public void onProfileClicked() {
                view.openProfile();
            }

            @Override
            public void onCheckinClicked() {
                view.openCheckin();
            }

            @Override
            public void onCoinsClicked() {
                view.openCoins();
            }

            @Override
            public void onRedeemClicked() {
                view.openRedeem();
            }

            @Override
            public void onInsuranceClicked() {
                view.openInsurance();
            }

            @Override
            public void onMessagesClicked() {
                view.openMessages();
            }

            @Override
            public void onBadgeWallClicked() {
                view.openBadgeWall();
            }

            @Override
            public void onFeedbackClicked() {
                view.openFeedback();
            }
        });
    }

    @Override
    protected void unbindView() {
        // Clearing the field releases the view.
        view = null;
    }

    @Override
    public void onProfileVisible() {

    }
}

package com.solvilix.biz.profile.presenter.contract;

import com.solvilix.base.presenter.PresenterView;

/**
 * What the profile header and menu (ProfileMenuView) report: a tap on the avatar or on a menu row,
 * and the settings row, which refreshes the page's host.
 */
public interface ProfileInfoListener extends PresenterView {

    void onProfileClicked();

    void onBadgeWallClicked();

    void onCheckinClicked();

    void onCoinsClicked();

    void onRedeemClicked();

    void onInsuranceClicked();

    void onMessagesClicked();

    void onFeedbackClicked();

    void onRefresh();
}

/*
 * Contract for the profile menu screen: show methods update the avatar, name and counters, and
 * open methods start the page behind each entry; MvpView types its listener as a
 * ProfileInfoListener.
 */
package com.solvilix.biz.profile.view;

import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.profile.presenter.contract.ProfileInfoListener;

public interface ProfileView extends MvpView<ProfileInfoListener> {

    void showUserInfo(String avatar, String username);

    void showAvatar(String url);

    void showUsername(String username);

    void showCheckinDays(int checkinDays);

    void showCoins(long coins);

    void openBadgeWall();

    void openCheckin();

    void openCoins();

    void openRedeem();

    void openInsurance();

    void openMessages();

    void openFeedback();

    void refresh();

    void openProfile();
}

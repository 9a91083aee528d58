/*
 * BaseView contract for showing avatar and nickname, loading coin balance and check-in days, and
 * refreshing the nickname.
 */
package com.solvilix.biz.profile.presenter;

import com.solvilix.biz.common.mvp.BaseView;

public interface ProfileInfoPresenter extends BaseView {

    /**
     * 显示头像和昵称
     */
    void showUserInfo();

    void loadBalance();

    void loadCheckinDays();

    void refreshNickname();
}

/*
 * PresenterHost contract with a single hook, onProfileVisible, that takes no arguments.
 */
package com.solvilix.biz.profile.presenter;

import com.solvilix.base.presenter.PresenterHost;

public interface ProfileTabPresenter extends PresenterHost {

    void onProfileVisible();
}

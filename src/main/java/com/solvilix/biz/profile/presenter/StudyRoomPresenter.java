/*
 * BaseView contract with a single request, loadProfile, that takes no arguments.
 */
package com.solvilix.biz.profile.presenter;

import com.solvilix.biz.common.mvp.BaseView;

public interface StudyRoomPresenter extends BaseView {

    void loadProfile();
}

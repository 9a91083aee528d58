/*
 * Presenter contract that takes StudyRoomUserApi as its model and StudyRoomUserView as its view,
 * and adds a refresh entry point.
 */
package com.solvilix.biz.studyroom.common.mvp.user.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.common.mvp.user.api.StudyRoomUserApi;
import com.solvilix.biz.studyroom.common.mvp.user.view.StudyRoomUserView;

public interface StudyRoomUserPresenter extends SBMvpPresenter<StudyRoomUserApi, StudyRoomUserView> {

    void refresh();
}

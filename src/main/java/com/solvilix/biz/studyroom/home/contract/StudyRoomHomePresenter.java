package com.solvilix.biz.studyroom.home.contract;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.home.api.StudyRoomHomeApi;
import com.solvilix.biz.studyroom.home.view.StudyRoomHomeContentView;

/**
 * Contract for the home presenter; it adds nothing to SBMvpPresenter.
 */
public interface StudyRoomHomePresenter extends SBMvpPresenter<StudyRoomHomeApi, StudyRoomHomeContentView> {
}

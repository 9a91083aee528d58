package com.solvilix.biz.studyroom.home.contract;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;

/**
 * Contract for the home presenter; it adds nothing to SBMvpPresenter.
 */
public interface StudyRoomHomePresenter extends SBMvpPresenter {
}

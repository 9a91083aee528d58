/*
 * Guide presenter contract: loadInitialData fetches what the first step needs, and goBack reports
 * whether it consumed a back press.
 */
package com.solvilix.biz.studyroom.guide.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.guide.api.StudyRoomGuideApi;
import com.solvilix.biz.studyroom.guide.view.StudyRoomGuideView;

/**
 * Description: 自习室模块-指引页
 */
public interface StudyRoomGuidePresenter extends SBMvpPresenter<StudyRoomGuideApi, StudyRoomGuideView> {

    void loadInitialData();

    boolean goBack();
}

/*
 * Presenter contract for the user-post screen, adding a single entry point that loads the posts of
 * a given user id.
 */
package com.solvilix.biz.studyroom.userpost.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.userpost.api.StudyRoomUserPostApi;
import com.solvilix.biz.studyroom.userpost.view.StudyRoomUserPostView;

public interface StudyRoomUserPostPresenter extends SBMvpPresenter<StudyRoomUserPostApi, StudyRoomUserPostView> {
  void loadForUser(String uid);
}

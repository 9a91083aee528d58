/*
 * Supplies pages of a user's posts by delegating to the shared study-room service.
 */
package com.solvilix.biz.studyroom.userpost.api.impl;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.userpost.api.StudyRoomUserPostApi;

import rx.Observable;

public class StudyRoomUserPostApiImpl extends SBMvpSimplePresenter implements StudyRoomUserPostApi {
  @Override
  public Observable<StudyRoomPostPage> loadPosts(String uid, int pageIndex) {
    // Every request asks for a fixed page size of 10. The Observable is returned unsubscribed, so
    // threading and subscription are left to the caller.
    return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchUserPosts(uid, pageIndex, 10);
  }
}

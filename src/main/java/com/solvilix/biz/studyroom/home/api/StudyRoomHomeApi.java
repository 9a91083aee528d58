package com.solvilix.biz.studyroom.home.api;

import com.google.gson.JsonElement;
import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageCount;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;

import java.util.List;

import rx.Observable;

/**
 * Data source for the study-room home. Every call returns an Rx Observable, and pageIndex is
 * passed to the service unchanged.
 */
public interface StudyRoomHomeApi extends SBMvpModel {
  Observable<StudyRoomPostPage> fetchPosts(int pageIndex);

  Observable<StudyRoomPostPage> fetchUserPosts(String userId, int pageIndex);

  Observable<StudyRoomPostPage> fetchHotPosts(int pageIndex);

  Observable<StudyRoomTag> fetchTag();

  Observable<StudyRoomMessageCount> fetchMessageCount();

  Observable<JsonElement> markMessagesRead(List<String> messageIds);
}

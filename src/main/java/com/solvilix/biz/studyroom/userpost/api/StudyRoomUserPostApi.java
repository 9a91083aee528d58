/*
 * Contract for fetching one page of a user's study-room posts as an Rx Observable, keyed by user
 * id and page index.
 */
package com.solvilix.biz.studyroom.userpost.api;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;

import rx.Observable;

public interface StudyRoomUserPostApi extends SBMvpModel {
  Observable<StudyRoomPostPage> loadPosts(String uid, int pageIndex);
}

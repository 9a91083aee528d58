package com.solvilix.biz.studyroom.discovery.api;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.model.StudyRoomTagList;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserList;

import rx.Observable;

/**
 * Page arguments select one page of a paged result. getTagPosts takes a tag object, while getTag
 * takes its name.
 */
public interface StudyRoomDiscoveryApi extends SBMvpModel {

    Observable<StudyRoomPostPage> getRecentPosts(int page);

    Observable<StudyRoomTagList> getRecommendedTagList(int page);

    Observable<StudyRoomTagList> getTagList(int page);

    Observable<StudyRoomTag> getTag(String tagName);

    Observable<StudyRoomPostPage> getTagPosts(StudyRoomTag tag, int page);

    Observable<StudyRoomUserList> searchUsers(String keyword, int page);

    Observable<StudyRoomPostPage> searchPosts(String keyword, int page);

}

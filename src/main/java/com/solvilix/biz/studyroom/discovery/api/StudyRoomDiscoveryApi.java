package com.solvilix.biz.studyroom.discovery.api;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.model.StudyRoomTagList;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserList;

import rx.c_2;

/**
 * Page arguments select one page of a paged result. getTagPosts takes a tag object, while getTag
 * and getTagUsers take its name.
 */
public interface StudyRoomDiscoveryApi extends SBMvpModel {

    c_2<StudyRoomPostPage> getRecentPosts(int page);

    c_2<StudyRoomTagList> getRecommendedTagList(int page);

    c_2<StudyRoomTagList> getTagList(int page);

    c_2<StudyRoomTag> getTag(String tagName);

    c_2<StudyRoomPostPage> getTagPosts(StudyRoomTag tag, int page);

    c_2<StudyRoomUserList> getTagUsers(String tagName, int page);

    c_2<StudyRoomPostPage> getUserPosts(String userId, int page);

}

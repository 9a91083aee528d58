package com.solvilix.biz.studyroom.followlist.api;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserList;

import rx.Observable;

/**
 * Description: 自习室模块之关注/粉丝
 *
 */
public interface StudyRoomFollowListApi extends SBMvpModel {

    //关注列表
    Observable<StudyRoomUserList> getFollowings(String userId, int page);

    //粉丝列表
    Observable<StudyRoomUserList> getFollowers(String userId, int page);

}

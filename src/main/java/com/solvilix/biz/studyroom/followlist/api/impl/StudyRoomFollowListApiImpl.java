/*
 * Data source for the follow list: each call fetches one page of a user's followers or followings
 * through the shared StudyRoomService instance, always asking for 10 users per page.
 */
package com.solvilix.biz.studyroom.followlist.api.impl;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserList;
import com.solvilix.biz.studyroom.followlist.api.StudyRoomFollowListApi;

import rx.Observable;

/**
 * Description: 自习室模块之-关注/粉丝列表
 */
public class StudyRoomFollowListApiImpl extends SBMvpSimplePresenter
        implements StudyRoomFollowListApi {

    @Override
    public Observable<StudyRoomUserList> getFollowings(String userId, int page) {
        // Page size is fixed at 10 here and in getFollowers, so both lists page alike.
        return StudyRoomService
                .getInstance(AppContextHolder.getContext())
                .fetchUserFollowing(userId, page, 10);

    }

    @Override
    public Observable<StudyRoomUserList> getFollowers(String userId, int page) {
        return StudyRoomService
                .getInstance(AppContextHolder.getContext())
                .fetchUserFollowers(userId, page, 10);
    }
}

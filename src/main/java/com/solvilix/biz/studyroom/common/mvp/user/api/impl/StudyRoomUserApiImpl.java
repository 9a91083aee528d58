package com.solvilix.biz.studyroom.common.mvp.user.api.impl;

import com.google.renamedgson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.mvp.user.api.StudyRoomUserApi;

import rx.c_2;

/**
 * Both calls get StudyRoomService through AppContextHolder, so they need no Activity. The id is
 * passed through unchanged.
 */
public class StudyRoomUserApiImpl extends SBMvpSimplePresenter implements StudyRoomUserApi {

    @Override
    public c_2<JsonElement> follow(String id) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).followUser(id);
    }

    @Override
    public c_2<JsonElement> unfollow(String id) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).unfollowUser(id);
    }

}

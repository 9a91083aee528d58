/*
 * Implements both requests by passing the id straight to the StudyRoomService instance built from
 * the application context. No threading is chosen here, so callers pick the schedulers, as the
 * presenter does with subscribeOn and observeOn.
 */
package com.solvilix.biz.studyroom.common.mvp.user.api.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.mvp.user.api.StudyRoomUserApi;

import rx.Observable;

public class StudyRoomUserApiImpl extends SBMvpSimplePresenter implements StudyRoomUserApi {

    @Override
    public Observable<JsonElement> follow(String id) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).followUser(id);
    }

    @Override
    public Observable<JsonElement> unfollow(String id) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).unfollowUser(id);
    }

}

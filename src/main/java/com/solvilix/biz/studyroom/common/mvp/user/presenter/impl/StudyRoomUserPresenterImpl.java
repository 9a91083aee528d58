/*
 * Handles taps from the study room user list: avatar or nickname taps open a profile, and
 * follow-button taps send follow or unfollow requests through the model. onStart must run before
 * any callback, because it fetches the view and registers this presenter as the view's model;
 * onDestroy clears the view again. Each request runs on the io scheduler, delivers its result on
 * the main thread and is registered with addSubscription. On success, the tapped StudyRoomUser's
 * followStatus is changed in place and handed to the view. On failure, an error toast is shown and
 * the status is left unchanged.
 */
package com.solvilix.biz.studyroom.common.mvp.user.presenter.impl;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.studyroom.common.constant.FollowStatus;
import com.solvilix.biz.studyroom.common.model.StudyRoomUser;
import com.solvilix.biz.studyroom.common.mvp.user.api.StudyRoomUserApi;
import com.solvilix.biz.studyroom.common.mvp.user.presenter.StudyRoomUserActionCallback;
import com.solvilix.biz.studyroom.common.mvp.user.presenter.StudyRoomUserPresenter;
import com.solvilix.biz.studyroom.common.mvp.user.view.StudyRoomUserView;

public class StudyRoomUserPresenterImpl extends SBMvpGenericPresenter<StudyRoomUserApi, StudyRoomUserView> implements
        StudyRoomUserPresenter, StudyRoomUserActionCallback {

    /**
     * Set by onStart and cleared by onDestroy; every callback below dereferences it.
     */
    private StudyRoomUserView view;

    @Override
    protected void onStart() {
        view = getView(StudyRoomUserView.class);
        // Registering this presenter as the view's model is what routes the list's taps back into
        // the methods below.
        view.setModel(this);
    }

    @Override
    protected void onDestroy() {
        view = null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onAvatarClick(StudyRoomUser user) {
        view.showProfile(user);
    }

    @Override
    public void onNicknameClick(StudyRoomUser user) {
        view.showProfile(user);
    }

    @Override
    public void onFollowClick(final StudyRoomUser user) {
        // The result is observed on the main thread because the success path updates the adapter
        // through the view, and that must happen on the UI thread.
        addSubscription(getModel().follow(user.user.id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    public void onFollowSuccess(JsonElement jsonElement) {
                        // FollowStatus derives the new status from the old one. The same object is
                        // then passed to the view, which swaps it into the list by user id.
                        user.followStatus = FollowStatus.getStatusAfterFollow(user.followStatus);
                        view.updateUser(user);
                    }

                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        onFollowSuccess(jsonElement);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // Nothing has been changed locally at this point, so the row keeps its old
                        // follow status.
                        ToastUtils.showError(e);
                    }
                }));
    }

    @Override
    public void onUnfollowClick(final StudyRoomUser user) {
        addSubscription(getModel().unfollow(user.user.id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    public void onUnfollowSuccess(JsonElement jsonElement) {
                        // This is the same in-place update as following, with the new status taken
                        // from getStatusAfterUnfollow.
                        user.followStatus = FollowStatus.getStatusAfterUnfollow(user.followStatus);
                        view.updateUser(user);
                    }

                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        onUnfollowSuccess(jsonElement);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                    }
                }));
    }
}

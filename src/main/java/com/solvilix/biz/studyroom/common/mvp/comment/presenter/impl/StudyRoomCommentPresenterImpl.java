/*
 * Connects the comment list view to the comment API. onStart fetches the list view and registers
 * this presenter as that view's model, so view events come back here as StudyRoomCommentActions
 * calls. Most actions are handed straight back to the view. Only delete goes through the API, off
 * the main thread, and then either refreshes the list or shows an error toast.
 */
package com.solvilix.biz.studyroom.common.mvp.comment.presenter.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.mvp.comment.api.CommentApi;
import com.solvilix.biz.studyroom.common.mvp.comment.presenter.StudyRoomCommentActions;
import com.solvilix.biz.studyroom.common.mvp.comment.presenter.StudyRoomCommentPresenter;
import com.solvilix.biz.studyroom.common.mvp.comment.view.StudyRoomCommentListView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudyRoomCommentPresenterImpl extends SBMvpGenericPresenter<CommentApi, StudyRoomCommentListView> implements StudyRoomCommentPresenter, StudyRoomCommentActions {

    /**
     * Set in onStart and cleared in onDestroy. The action methods use it without a null check, so
     * they are meant to be called between those two.
     */
    private StudyRoomCommentListView listView;

    @Override
    protected void onStart() {
        listView = getView(StudyRoomCommentListView.class);
        listView.setModel(StudyRoomCommentPresenterImpl.this);
    }


    @Override
    protected void onDestroy() {
        listView = null;
    }

    @Override
    public void showMoreDialog(StudyRoomComment comment, int position) {
        listView.showMoreDialog(comment,position);
    }

    @Override
    public void deleteComment(StudyRoomComment comment) {
        // The request runs on the io scheduler and its result is handled on the Android main
        // thread, since both callbacks touch the UI. The subscription is registered through
        // addSubscription.
        addSubscription(getModel().deleteComment(comment.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        listView.refresh();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                    }
                }));


    }


    @Override
    public void reportComment(StudyRoomComment comment) {
        listView.reportComment(comment);
    }

    @Override
    public void showProfile(StudyRoomComment comment) {
        listView.showProfile(comment);
    }
}

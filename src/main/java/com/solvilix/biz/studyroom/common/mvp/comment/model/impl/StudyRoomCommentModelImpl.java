/*
 * Supplies the comment API for the presenter. Deleting a comment by id is delegated to the
 * StudyRoomService instance for the application context, which returns an Observable of the raw
 * JSON response.
 */
package com.solvilix.biz.studyroom.common.mvp.comment.model.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.mvp.comment.api.CommentApi;

import rx.Observable;

public class StudyRoomCommentModelImpl extends SBMvpSimplePresenter implements CommentApi {
    @Override
    public Observable<JsonElement> deleteComment(String commentId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).deleteComment(commentId);
    }
}

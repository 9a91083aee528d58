/*
 * Presenter type for the comment list, pairing the CommentApi model with the
 * StudyRoomCommentListView view; it adds no methods of its own.
 */
package com.solvilix.biz.studyroom.common.mvp.comment.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.common.mvp.comment.api.CommentApi;
import com.solvilix.biz.studyroom.common.mvp.comment.view.StudyRoomCommentListView;

public interface StudyRoomCommentPresenter extends SBMvpPresenter<CommentApi, StudyRoomCommentListView> {
}

/*
 * Implements the message model by forwarding each call to the shared StudyRoomService instance,
 * built from the application context, and keeps no state of its own.
 */
package com.solvilix.biz.studyroom.message.model.impl;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageList;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostComment;
import com.solvilix.biz.studyroom.message.model.StudyRoomMessageApi;

import rx.Observable;

public class StudyRoomMessageApiImpl extends SBMvpSimplePresenter implements StudyRoomMessageApi {
    @Override
    public Observable<StudyRoomMessageList> fetchMessages(int status, int page) {
        // Argument order differs from the interface: the service takes the page first, then a
        // fixed 10, then the status.
        return StudyRoomService.getInstance(AppContextHolder.getAppContext()).fetchMessageList(page, 10, status);
    }

    @Override
    public Observable<StudyRoomComment> postComment(String postId, String commentId, String comment) {
        // The reply text is wrapped in a StudyRoomPostComment whose parentId is the comment being
        // answered, while the post id is passed to createComment separately.
        StudyRoomPostComment studyRoomPostComment = new StudyRoomPostComment();
        studyRoomPostComment.parentId = commentId;
        studyRoomPostComment.content = comment;
        return StudyRoomService.getInstance(AppContextHolder.getAppContext()).createComment(postId, studyRoomPostComment);
    }
}

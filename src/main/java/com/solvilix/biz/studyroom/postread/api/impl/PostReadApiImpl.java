/*
 * Serves the post-read screen's data calls by forwarding each one to the StudyRoomService
 * singleton, which it fetches from the application context on every call. Each method returns the
 * service's Observable as it comes, with no scheduling or error handling here. The presenter
 * subscribes on the io scheduler and observes on the main thread.
 */
package com.solvilix.biz.studyroom.postread.api.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomCommentList;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;
import com.solvilix.biz.studyroom.postread.api.PostReadApi;

import rx.Observable;

public class PostReadApiImpl extends SBMvpSimplePresenter implements PostReadApi {

    @Override
    public Observable<StudyRoomPostContent> getPostContent(String id) {
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .fetchPostContent(id);
    }

    @Override
    public Observable<JsonElement> deletePost(String id) {
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .deletePost(id);
    }

    @Override
    public Observable<JsonElement> reportPost(String id) {
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .deletePost(id);
    }

    @Override
    public Observable<JsonElement> votePost(String id) {
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .votePost(id);
    }

    @Override
    public Observable<JsonElement> unvotePost(String id) {
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .unvotePost(id);
    }

    @Override
    public Observable<StudyRoomComment> postComment(String id, String replyId, String content) {
        // The reply target goes in as the parent id; the presenter passes an empty string when the
        // comment is not a reply.
        StudyRoomPostComment postComment = new StudyRoomPostComment();
        postComment.parentId = replyId;
        postComment.content = content;
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .createComment(id, postComment);
    }

    @Override
    public Observable<StudyRoomCommentList> getComments(String id, int page) {
        // Pages are requested by index, and the presenter asks for page 1 together with the post
        // content.
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .fetchComments(id,
                        page);
    }
}

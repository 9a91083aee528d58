/*
 * Implements the post model by forwarding each call to StudyRoomService, obtained with the
 * application context from AppContextHolder. Each method hands back the service's Observable for
 * the caller to schedule and subscribe to.
 */
package com.solvilix.biz.studyroom.common.mvp.post.api;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;

import rx.Observable;
import rx.functions.Func1;

/**
 * Extends the simple presenter base while serving as the model; it holds no fields, so each method
 * depends only on its argument.
 */
public class StudyRoomPostApiImpl extends SBMvpSimplePresenter implements StudyRoomPostApi {

    @Override
    public Observable<JsonElement> vote(String postId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .votePost(postId);
    }

    @Override
    public Observable<JsonElement> cancelVote(String postId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .unvotePost(postId);
    }

    @Override
    public Observable<JsonElement> collect(String postId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .createFavourite(postId);
    }

    @Override
    public Observable<JsonElement> uncollect(String postId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .deleteFavourite(postId);
    }

    @Override
    public Observable<JsonElement> delete(String postId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).deletePost(postId);
    }

    @Override
    public Observable<StudyRoomPost> fetchPost(String postId) {
        // The service emits StudyRoomPostContent; the raw Func1 casts each item and converts it
        // with convertToPost, so subscribers of this method receive StudyRoomPost objects instead
        // of content.
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .fetchPostContent(postId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toPost((StudyRoomPostContent) o);
                    }

                    public StudyRoomPost toPost(StudyRoomPostContent content) {
                        return content.convertToPost();
                    }
                });
    }

}

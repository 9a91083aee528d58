/*
 * Declares the model operations a post presenter relies on: five actions keyed by post id that
 * return the raw server JSON, and a fetch that returns a parsed StudyRoomPost.
 */
package com.solvilix.biz.studyroom.common.mvp.post.api;

import com.google.gson.JsonElement;
import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;

import rx.Observable;

public interface StudyRoomPostApi extends SBMvpModel {

    Observable<JsonElement> vote(String postId);

    Observable<JsonElement> cancelVote(String postId);

    Observable<JsonElement> collect(String postId);

    Observable<JsonElement> uncollect(String postId);

    Observable<JsonElement> delete(String postId);

    Observable<StudyRoomPost> fetchPost(String postId);

}

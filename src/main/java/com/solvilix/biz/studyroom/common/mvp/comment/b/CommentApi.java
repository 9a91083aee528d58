package com.solvilix.biz.studyroom.common.mvp.comment.b;

import com.google.gson.JsonElement;
import com.solvilix.biz.common.mvp3.SBMvpModel;

import rx.Observable;

/**
 * Returns the raw JSON for a post's comments. Parsing is left to the caller.
 */
public interface CommentApi extends SBMvpModel{

    Observable<JsonElement> fetchComments(String postId);
}

package com.solvilix.biz.studyroom.common.mvp.comment.api;

import com.google.gson.JsonElement;
import com.solvilix.biz.common.mvp3.SBMvpModel;

import rx.Observable;

/**
 * Deletes a comment by its id. The answer is the raw JSON, left to the caller.
 */
public interface CommentApi extends SBMvpModel{

    Observable<JsonElement> deleteComment(String commentId);
}

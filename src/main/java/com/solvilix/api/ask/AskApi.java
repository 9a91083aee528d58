/*
 * Declares the Retrofit endpoints of the daily Q&A. Each call returns an rx Observable of
 * SBResponse around the parsed payload. Answers are addressed by an answer_id path segment and
 * comments by comment_id. Voting on either adds with POST and removes with DELETE on the same
 * path. The static getInstance does not build an implementation itself; it returns AskService's
 * shared service, which wraps these calls.
 */
package com.solvilix.api.ask;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.api.ask.model.AskAnswer;
import com.solvilix.api.ask.model.AskAnswerComment;
import com.solvilix.api.ask.model.AskAnswerCommentPage;
import com.solvilix.api.ask.model.AskAnswerPage;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 每日问答接口: today's answer, the answer list, votes, and the comments under an answer.
 */
public interface AskApi {

    @GET("api/v1/ask/answers/today/")
    Observable<SBResponse<AskAnswer>> fetchTodayAnswer();

    /**
     * page goes out unchanged as the page query parameter, with no bounds check.
     */
    @GET("api/v1/ask/answers/")
    Observable<SBResponse<AskAnswerPage>> fetchAnswers(@Query("page") int page);

    @POST("api/v1/ask/answers/{answer_id}/vote/")
    Observable<SBResponse<JsonElement>> voteAnswer(@Path("answer_id") String answerId);

    /**
     * Same path as voteAnswer; only the HTTP method tells the server to remove the vote.
     */
    @DELETE("api/v1/ask/answers/{answer_id}/vote/")
    Observable<SBResponse<JsonElement>> unvoteAnswer(@Path("answer_id") String answerId);

    @GET("api/v1/ask/answers/{answer_id}/comments/")
    Observable<SBResponse<AskAnswerCommentPage>> fetchComments(@Path("answer_id") String answerId, @Query("page") int page);

    /**
     * 404 when the answer has no pinned comment.
     */
    @GET("api/v1/ask/answers/{answer_id}/comments/pinned/")
    Observable<SBResponse<AskAnswerComment>> fetchPinnedComment(@Path("answer_id") String answerId);

    /**
     * 404 when the user has not commented on the answer.
     */
    @GET("api/v1/ask/answers/{answer_id}/comments/mine/")
    Observable<SBResponse<AskAnswerComment>> fetchMyComment(@Path("answer_id") String answerId);

    /**
     * FormUrlEncoded sends body as a form field named body, not as JSON; creation is addressed by
     * answer, while later edits go by comment id.
     */
    @FormUrlEncoded
    @POST("api/v1/ask/answers/{answer_id}/comments/")
    Observable<SBResponse<AskAnswerComment>> createComment(@Path("answer_id") String answerId, @Field("body") String body);

    @FormUrlEncoded
    @PUT("api/v1/ask/comments/{comment_id}/")
    Observable<SBResponse<AskAnswerComment>> updateComment(@Path("comment_id") String commentId, @Field("body") String body);

    @POST("api/v1/ask/comments/{comment_id}/vote/")
    Observable<SBResponse<JsonElement>> voteComment(@Path("comment_id") String commentId);

    @DELETE("api/v1/ask/comments/{comment_id}/vote/")
    Observable<SBResponse<JsonElement>> unvoteComment(@Path("comment_id") String commentId);

    /**
     * The shared service over this interface (AskAnswerDetailActivity reaches it by this name).
     */
    static AskService getInstance(Context context) {
        // Delegates to the synchronized AskService.getInstance, so both names hand out one shared
        // instance.
        return AskService.getInstance(context);
    }
}

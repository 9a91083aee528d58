/*
 * Turns AskApi calls into Observables of the payload alone: each method makes one AskApi call and
 * passes its Observable to unwrapResponse from BaseApiService. getInstance builds one shared
 * service from SBClient's Retrofit client, while the public constructor lets any AskApi be passed
 * in.
 */
package com.solvilix.api.ask;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.api.BaseApiService;
import com.solvilix.api.ask.model.AskAnswer;
import com.solvilix.api.ask.model.AskAnswerComment;
import com.solvilix.api.ask.model.AskAnswerCommentPage;
import com.solvilix.api.ask.model.AskAnswerPage;
import com.solvilix.base.http.SBClient;

import rx.Observable;

public class AskService extends BaseApiService {
    private static AskService instance;

    /**
     * Synchronized so concurrent first calls create one instance; only the first caller's context
     * is used, and later ones are ignored.
     */
    public synchronized static AskService getInstance(Context context) {
        if (instance == null) {
            instance = new AskService(SBClient.getInstance(context).getClient().create(AskApi.class));
        }
        return instance;
    }

    private AskApi api;

    public AskService(AskApi api) {
        this.api = api;
    }

    public Observable<AskAnswer> getAnswer() {
        return unwrapResponse(api.fetchTodayAnswer());
    }

    public Observable<AskAnswerPage> getAnswers(int page) {
        return unwrapResponse(api.fetchAnswers(page));
    }

    /**
     * vote and unvote only forward to voteAnswer and unvoteAnswer, so both names send the same
     * request.
     */
    public Observable<JsonElement> vote(String answerId) {
        return voteAnswer(answerId);
    }

    public Observable<JsonElement> unvote(String answerId) {
        return unvoteAnswer(answerId);
    }

    public Observable<JsonElement> voteAnswer(String answerId) {
        return unwrapResponse(api.voteAnswer(answerId));
    }

    public Observable<JsonElement> unvoteAnswer(String answerId) {
        return unwrapResponse(api.unvoteAnswer(answerId));
    }

    /**
     * answerId and page are forwarded unchanged; the page comes back whole as an
     * AskAnswerCommentPage.
     */
    public Observable<AskAnswerCommentPage> fetchComments(String answerId, int page) {
        return unwrapResponse(api.fetchComments(answerId, page));
    }

    public Observable<AskAnswerComment> fetchPinnedComment(String answerId) {
        return unwrapResponse(api.fetchPinnedComment(answerId));
    }

    public Observable<AskAnswerComment> fetchMyComment(String answerId) {
        return unwrapResponse(api.fetchMyComment(answerId));
    }

    public Observable<AskAnswerComment> createComment(String answerId, String body) {
        return unwrapResponse(api.createComment(answerId, body));
    }

    /**
     * Addressed by comment id, not answer id; body is sent as the form field of a PUT.
     */
    public Observable<AskAnswerComment> updateComment(String commentId, String body) {
        return unwrapResponse(api.updateComment(commentId, body));
    }

    public Observable<JsonElement> voteComment(String commentId) {
        return unwrapResponse(api.voteComment(commentId));
    }

    public Observable<JsonElement> unvoteComment(String commentId) {
        return unwrapResponse(api.unvoteComment(commentId));
    }
}

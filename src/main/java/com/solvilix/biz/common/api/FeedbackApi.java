/*
 * Retrofit endpoints for user feedback: category constants, creating and listing feedback,
 * updating a feedback's status and reading or posting replies.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.FeedbackCategory;
import com.solvilix.biz.common.model.FeedbackInfo;
import com.solvilix.biz.common.model.FeedbackList;
import com.solvilix.biz.common.model.FeedbackReply;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface FeedbackApi {

    @GET("api/v2/feedback/constants/")
    Observable<SBResponse<FeedbackCategory>> fetchFeedbackCategory();

    /**
     * The map goes out as the JSON body, so the caller chooses the field names and value types.
     */
    @POST("api/v2/feedback/feedbacks/")
    Observable<SBResponse<FeedbackInfo>> createFeedback(@Body Map<String, Object> map);

    /**
     * pk fills the path and the Boolean map is serialized as the JSON body of the PUT.
     */
    @PUT("api/v2/feedback/feedbacks/{pk}/")
    Observable<SBResponse<JsonElement>> updateFeedbackStatus(@Path("pk") String pk,
                                                             @Body Map<String, Boolean> body);

    @GET("api/v2/feedback/feedbacks/")
    Observable<SBResponse<FeedbackList>> fetchMyFeedbackList();

    @GET("api/v2/feedback/feedbacks/{feedback_id}/replies/")
    Observable<SBResponse<FeedbackReply>> fetchFeedbackReplies(@Path("feedback_id") String feedbackId);

    /**
     * Shares its URL with fetchFeedbackReplies; only the HTTP method decides whether replies are
     * read or one is posted, with the string map as JSON body.
     */
    @POST("api/v2/feedback/feedbacks/{feedback_id}/replies/")
    Observable<SBResponse<JsonElement>> replyFeedback(@Path("feedback_id") String feedbackId,
                                                      @Body Map<String, String> body);
}

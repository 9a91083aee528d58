/*
 * Wraps the feedback calls: creating a feedback item, listing the caller's items, reading and
 * replying to a thread, fetching categories and changing read status. getInstance gives SBClient a
 * dedicated base URL instead of the default one used by the other services. Request bodies are
 * built as maps whose keys are the field names sent to the server. Every response goes through
 * handleResponse.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.FeedbackApi;
import com.solvilix.biz.common.model.FeedbackCategory;
import com.solvilix.biz.common.model.FeedbackInfo;
import com.solvilix.biz.common.model.FeedbackList;
import com.solvilix.biz.common.model.FeedbackReply;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class FeedbackService extends BaseService {

  private static FeedbackService instance;
  /**
   * Base URL handed to SBClient.getInstance. It is read only on the first getInstance call,
   * because later calls return the existing instance.
   */
  private static String baseUrl = "https://feedback.vocabapp.example/";

  /**
   * Synchronized so that one instance is built. The Context and base URL of the first call fix
   * which client it uses.
   */
  public static synchronized FeedbackService getInstance(Context context) {
    if (null == instance) {
      instance = new FeedbackService(
        SBClient.getInstance(context, baseUrl).getClient().create(FeedbackApi.class)
      );
    }
    return instance;
  }

  private FeedbackApi api;

  public FeedbackService(FeedbackApi api) {
    this.api = api;
  }

  public Observable<FeedbackInfo> createFeedback(long type, String content, String screenCode) {
    // The keys feedback_type, content and screen_code are the field names the server receives, so
    // renaming a key changes the request. The type is stored as a boxed Long.
    Map<String, Object> body = new HashMap<>();
    body.put("feedback_type", type);
    body.put("content", content);
    body.put("screen_code", screenCode);
    return api.createFeedback(body)
        .flatMap(new Func1<SBResponse<FeedbackInfo>, Observable<FeedbackInfo>>() {
          @Override
          public Observable<FeedbackInfo> call(SBResponse<FeedbackInfo> resp) {
            return handleResponse(resp);
          }
        });
  }

  public Observable<FeedbackReply> getFeedbackReplies(String feedbackId) {
    return api.fetchFeedbackReplies(feedbackId)
        .flatMap(new Func1<SBResponse<FeedbackReply>, Observable<FeedbackReply>>() {
          @Override
          public Observable<FeedbackReply> call(SBResponse<FeedbackReply> resp) {
            return handleResponse(resp);
          }
        });
  }

  public Observable<JsonElement> replyFeedback(String feedbackId, String content) {
    // Only the content goes in the body; the feedback id is passed to replyFeedback as a separate
    // argument.
    Map<String, String> body = new HashMap<>();
    body.put("content", content);
    return api.replyFeedback(feedbackId, body)
        .flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
          @Override
          public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
            return handleResponse(resp);
          }
        });
  }

  public Observable<FeedbackList> getMyFeedbackList() {
    return api.fetchMyFeedbackList()
        .flatMap(new Func1<SBResponse<FeedbackList>, Observable<FeedbackList>>() {
          @Override
          public Observable<FeedbackList> call(SBResponse<FeedbackList> resp) {
            return handleResponse(resp);
          }
        });
  }

  public Observable<FeedbackCategory> getFeedbackCategory() {
    return api.fetchFeedbackCategory()
        .flatMap(new Func1<SBResponse<FeedbackCategory>, Observable<FeedbackCategory>>() {
          @Override
          public Observable<FeedbackCategory> call(SBResponse<FeedbackCategory> resp) {
            return handleResponse(resp);
          }
        });
  }

  public Observable<JsonElement> updateFeedbackStatus(String feedbackId, boolean isRead) {
    // is_read carries the new read state: true marks the item read, false marks it unread.
    Map<String, Boolean> body = new HashMap<>();
    body.put("is_read", isRead);
    return api.updateFeedbackStatus(feedbackId, body)
        .flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
          @Override
          public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
            return handleResponse(resp);
          }
        });
  }

}

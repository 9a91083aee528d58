/*
 * Retrofit declarations for the short-message endpoints under api/v1/message/. A message id in the
 * path picks the thread for reading, deleting, listing replies and replying. Calls whose answer
 * has no model return raw JSON in SBResponse, and the form-encoded ones send their fields as form
 * data.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.ShortMessagePage;
import com.solvilix.biz.common.model.ShortMessageReply;

import java.util.List;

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
 * Short messages between users: the threads, one thread's messages, sending, replying, reading,
 * deleting, and blocking the other user.
 */
public interface ShortMessageApi {

    /**
     * Threads are listed one page at a time.
     */
    @GET("api/v1/message/")
    Observable<SBResponse<ShortMessagePage>> fetchShortMessages(@Query("page") int page);

    @FormUrlEncoded
    @POST("api/v1/message/")
    Observable<SBResponse<JsonElement>> sendShortMessage(@Field("recipient") String recipient,
                                                         @Field("subject") String subject,
                                                         @Field("content") String content);

    /**
     * Marks one message as read with a PUT that has no body.
     */
    @PUT("api/v1/message/{message_id}/read/")
    Observable<SBResponse<JsonElement>> readShortMessage(@Path("message_id") long messageId);

    @DELETE("api/v1/message/{message_id}/")
    Observable<SBResponse<JsonElement>> deleteShortMessage(@Path("message_id") long messageId);

    /**
     * A GET on the message's own path returns its replies as a list.
     */
    @GET("api/v1/message/{message_id}/")
    Observable<SBResponse<List<ShortMessageReply>>> fetchShortMessageRepies(@Path("message_id") long messageId);

    @FormUrlEncoded
    @POST("api/v1/message/{message_id}/reply/")
    Observable<SBResponse<JsonElement>> replyShortMessage(@Path("message_id") long messageId,
                                                          @Field("content") String content);

    /**
     * Blocks the other user by user id rather than by message.
     */
    @FormUrlEncoded
    @POST("api/v1/message/block/")
    Observable<SBResponse<JsonElement>> blockYou(@Field("user_id") long userId);
}

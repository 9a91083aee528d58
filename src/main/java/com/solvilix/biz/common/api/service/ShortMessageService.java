/*
 * Wraps the short message endpoints of ShortMessageApi (listing, sending, reading, deleting,
 * replying and blocking) as observables. Every method forwards its arguments unchanged to the
 * matching API call and flat-maps the returned SBResponse through handleResponse inherited from
 * BaseService, so subscribers receive the payload rather than the wrapper. The shared instance is
 * created once by the synchronized getInstance from the client of SBClient; the Context is read
 * only on that first call, and the public constructor allows a different ShortMessageApi to be
 * supplied.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.ShortMessageApi;
import com.solvilix.biz.common.model.ShortMessagePage;
import com.solvilix.biz.common.model.ShortMessageReply;
import rx.Observable;
import rx.functions.Func1;

import java.util.List;

public class ShortMessageService extends BaseService {

    private static ShortMessageService instance;
    private ShortMessageApi api;

    public static synchronized ShortMessageService getInstance(Context ctx) {
        if (instance == null) {
            instance = new ShortMessageService(SBClient.getInstance(ctx).getClient().create(ShortMessageApi.class));
        }
        return instance;
    }

    public ShortMessageService(ShortMessageApi api) {
        this.api = api;
    }

    /**
     * 获取短信列表
     */
    public Observable<ShortMessagePage> fetchShortMessages(int page) {
        // The page number goes to the API as given; no range check is made here.
        return api.fetchShortMessages(page).flatMap(new Func1<SBResponse<ShortMessagePage>, Observable<ShortMessagePage>>() {
            @Override
            public Observable<ShortMessagePage> call(SBResponse<ShortMessagePage> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * @param content 内容
     */
    public Observable<JsonElement> sendShortMessage(String userId, String username, String content) {
        // The recipient is identified here by a String userId together with the username, while
        // blockUser takes a numeric id.
        return api.sendShortMessage(userId, username, content).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * @param messageId 短信id
     */
    public Observable<JsonElement> readShortMessage(long messageId) {
        // Issues the API's read call for this id and returns its raw JSON payload.
        return api.readShortMessage(messageId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * @param messageId 短信id
     */
    public Observable<JsonElement> deleteShortMessage(long messageId) {
        return api.deleteShortMessage(messageId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }
/**
     * @param messageId 消息id
     */
    public Observable<List<ShortMessageReply>> fetchShortMessageReplies(long messageId) {
        // The replies arrive as a list inside the SBResponse; handleResponse is applied to the
        // whole list, not to each reply.
        return api.fetchShortMessageRepies(messageId).flatMap(new Func1<SBResponse<List<ShortMessageReply>>, Observable<List<ShortMessageReply>>>() {
            @Override
            public Observable<List<ShortMessageReply>> call(SBResponse<List<ShortMessageReply>> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * @param messageId 消息id
     * @param content 回复内容
     */
    public Observable<JsonElement> replyShortMessage(long messageId, String content) {
        // Both the message id and the reply text pass to the API unchanged.
        return api.replyShortMessage(messageId, content).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * @param userId 屏蔽用户消息的用户id
     */
    public Observable<JsonElement> blockUser(long userId) {
        // Delegates to the API's blockYou call with the id of the user whose messages are to be
        // blocked.
        return api.blockYou(userId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }
}

/*
 * Reports check-in sharing and share callbacks to SnsApi, with the SBResponse of each call
 * flat-mapped through handleResponse from BaseService into a raw JSON payload. The one instance is
 * created lazily by the synchronized getInstance from the client of SBClient.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.SnsApi;
import rx.Observable;
import rx.functions.Func1;

public class SnsService extends BaseService {
    private static SnsService instance;
    private SnsApi api;

    public static synchronized SnsService getInstance(Context ctx) {
        if (instance == null) {
            instance = new SnsService(SBClient.getInstance(ctx).getClient().create(SnsApi.class));
        }
        return instance;
    }

    public SnsService(SnsApi api) {
        this.api = api;
    }

    public Observable<JsonElement> shareCheckinQq(long checkinId) {
        // The QQ and Weixin variants differ only in the channel string given to shareCheckin, here
        // "qq"; another channel would follow the same pattern with its own string.
        return api.shareCheckin("qq", checkinId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }

    public Observable<JsonElement> shareCheckinWeixin(long checkinId) {
        // Same call as shareCheckinQq, with the channel string "weixin".
        return api.shareCheckin("weixin", checkinId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }

    public Observable<JsonElement> shareCallback(String jsonParams) {
        // jsonParams is sent as one string, so the caller must serialize the JSON before calling.
        return api.shareCallback(jsonParams).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }

}

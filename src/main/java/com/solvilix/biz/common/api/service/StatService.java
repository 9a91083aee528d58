/*
 * Sends statistics through SBStatApi: a list of strings joined into one comma-separated value, and
 * log entries tagged with a device id and a category. The SBResponse of each call is flat-mapped
 * through handleResponse from BaseService. getInstance creates one shared instance lazily from the
 * client of SBClient.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.SBStatApi;

import java.util.List;
import rx.Observable;
import rx.functions.Func1;

public class StatService extends BaseService {
    private static StatService instance;
    private SBStatApi api;

    public StatService(SBStatApi api) {
        this.api = api;
    }

    public static StatService getInstance(Context ctx) {
        if (instance == null) {
            instance = new StatService(SBClient.getInstance(ctx).getClient().create(SBStatApi.class));
        }
        return instance;
    }

    public Observable<JsonElement> uploadAppList(List<String> appList) {
        // Joins the entries as "a,b," and then drops the trailing comma, so ["a","b"] is sent as
        // "a,b".
        StringBuilder builder = new StringBuilder();
        for (String s : appList) {
            builder.append(s).append(",");
        }
        // appList must hold at least one entry: for an empty list the end index is -1 and
        // subSequence throws StringIndexOutOfBoundsException.
        String s = builder.subSequence(0, builder.length() - 1).toString();
        return api.uploadAppList(s).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }

    public Observable<JsonElement> reportLog(String deviceId, String category, String log) {
        return api.reportLog(deviceId, category, log).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }
}

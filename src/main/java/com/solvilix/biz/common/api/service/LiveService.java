/*
 * Fetches the live status for an academy id as an rx.Observable<LiveStatus>, flatMapping the
 * LiveApi response through BaseService.handleResponse. A single synchronized, lazily created
 * instance holds the LiveApi.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.LiveApi;
import com.solvilix.biz.common.model.LiveStatus;

/**
 * 描述：直播
 */
public class LiveService extends BaseService {

    private static LiveService instance;
    private LiveApi api;

    /**
     * Synchronized, so concurrent first calls create one instance; the Context matters only then.
     */
    public static synchronized LiveService getInstance(Context context) {
        if (instance == null) {
            instance = new LiveService(SBClient.getInstance(context).getClient().create(LiveApi.class));
        }
        return instance;
    }

    public LiveService(LiveApi api) {
        this.api = api;
    }

    /**
     * The raw Func1's call casts the emitted item to SBResponse, and the typed parseResponse hands
     * it to handleResponse as SBResponse<LiveStatus>.
     */
    public rx.Observable<LiveStatus> getLiveStatus(String academyId) {
        return api.fetchLiveStatus(academyId).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<LiveStatus> parseResponse(SBResponse<LiveStatus> response) {
                return handleResponse(response);
            }
        });
    }
}

/*
 * Fetches reading statistics from ReadStatsApi and exposes them as an observable after passing the
 * response through the inherited handleResponse.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.common.api.ReadStatsApi;
import com.solvilix.reader.model.Stats;
import rx.Observable;
import rx.functions.Func1;

/**
 * 阅读统计接口
 *
 */
public class ReadStatsService extends BaseService {

    /**
     * Not volatile, because getInstance reads and writes it only while holding the class lock.
     */
    private static ReadStatsService instance;
    private ReadStatsApi api;

    /**
     * Every call takes the class lock, including calls made after the instance exists; only the
     * first call's context is used.
     */
    public synchronized static ReadStatsService getInstance(Context context) {
        if (instance == null) {
            instance = new ReadStatsService(SBClient.getInstance(context).getClient().create(ReadStatsApi.class));
        }
        return instance;
    }

    /**
     * Public, so callers can also build separate instances around their own ReadStatsApi;
     * getInstance returns only the one it created.
     */
    public ReadStatsService(ReadStatsApi client) {
        this.api = client;
    }

    public Observable<Stats> getStats() {
        return api.fetchStats().flatMap(new Func1<SBResponse<Stats>, Observable<Stats>>() {
            @Override
            public Observable<Stats> call(SBResponse<Stats> r) {
                return ReadStatsService.this.handleResponse(r);
            }
        });
    }

}

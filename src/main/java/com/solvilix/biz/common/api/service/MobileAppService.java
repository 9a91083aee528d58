/*
 * Reads the latest app Feature and marks a feature as notified, each as an rx.Observable whose
 * SBResponse is flatMapped through BaseService.handleResponse. A synchronized getInstance lazily
 * creates one shared instance with a MobileAppApi from SBClient's client. No order between the two
 * calls is enforced here.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.MobileAppApi;
import com.solvilix.biz.common.model.Feature;

public class MobileAppService extends BaseService {
    private static MobileAppService instance;
    private MobileAppApi api;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized MobileAppService getInstance(Context context) {
        if (instance == null) {
            instance = new MobileAppService(SBClient.getInstance(context).getClient().create(MobileAppApi.class));
        }
        return instance;
    }


    public MobileAppService(MobileAppApi api) {
        this.api = api;
    }

    /**
     * 最新特性
     */
    public rx.Observable<Feature> getLatestFeature() {
        // Takes no arguments and yields one Feature.
        return api.fetchLatestFeature().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<Feature> parseResponse(SBResponse<Feature> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 通知特性
     */
    public rx.Observable<JsonElement> markFeatureNotified() {
        // Calls notifyFeature with no arguments and returns the raw JsonElement. Nothing here ties
        // this call to a Feature returned by getLatestFeature.
        return api.notifyFeature().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<JsonElement> parseResponse(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }
}

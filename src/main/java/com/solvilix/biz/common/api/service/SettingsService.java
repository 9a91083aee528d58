/*
 * Sends applet and definition setting changes through SettingsApi and returns observables that
 * pass each SBResponse through handleResponse from BaseService, yielding the updated Applet or
 * BdcSetting. A single instance is created lazily by the synchronized getInstance from the client
 * of SBClient.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.SettingsApi;
import com.solvilix.biz.common.model.Applet;
import com.solvilix.biz.common.model.BdcSetting;
import rx.Observable;
import rx.functions.Func1;

import java.util.HashMap;
import java.util.Map;

public class SettingsService extends BaseService {

    private static SettingsService instance;
    private SettingsApi api;

    public static synchronized SettingsService getInstance(Context ctx) {
        if (instance == null) {
            instance = new SettingsService(SBClient.getInstance(ctx).getClient().create(SettingsApi.class));
        }
        return instance;
    }
    public SettingsService(SettingsApi api) {
        this.api = api;
    }

    public Observable<Applet> updateAppletState(long appletId, boolean enable) {
        // The request body inverts the flag under the key "disable": enable true sends 0, enable
        // false sends 1.
        Map<String, Integer> value = new HashMap<>();
        value.put("disable", enable ? 0 : 1);
        return api.updateAppletState(appletId, value).flatMap(new Func1<SBResponse<Applet>, Observable<Applet>>() {
            @Override
            public Observable<Applet> call(SBResponse<Applet> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<BdcSetting> updateDefinitionStatus(boolean enabled) {
        // Unlike updateAppletState, the flag goes to the API as a plain boolean with no inversion.
        return api.updateDefinitionStatus(enabled).flatMap(new Func1<SBResponse<BdcSetting>, Observable<BdcSetting>>() {
            @Override
            public Observable<BdcSetting> call(SBResponse<BdcSetting> r) {
                return handleResponse(r);
            }
        });
    }


}

/*
 * Wraps the single web check-in URL endpoint as an observable behind a lazily created shared
 * instance. getInstance builds the GimpApi from the SBClient's client on the first call, and
 * getWebCheckinUrl flatMaps each SBResponse through the inherited fromResponse to yield a
 * CheckinWebUrl.
 */
package com.solvilix.api.gimp;

import android.content.Context;

import com.solvilix.api.BaseApiService;
import com.solvilix.api.gimp.model.CheckinWebUrl;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;

import rx.Observable;
import rx.functions.Func1;

public class GimpService extends BaseApiService {

    private static GimpService instance;

    /**
     * Later calls return the first instance; their Context is not used.
     */
    public synchronized static GimpService getInstance(Context context) {
        if (instance == null) {
            GimpApi api = SBClient.getInstance(context).getClient().create(GimpApi.class);
            instance = new GimpService(api);
        }
        return instance;
    }

    private GimpApi api;

    private GimpService(GimpApi api) {
        this.api = api;
    }

    public Observable<CheckinWebUrl> getWebCheckinUrl() {
        return api.fetchWebCheckinUrl().flatMap(new Func1<SBResponse<CheckinWebUrl>, Observable<CheckinWebUrl>>() {
            @Override
            public Observable<CheckinWebUrl> call(SBResponse<CheckinWebUrl> response) {
                return fromResponse(response);
            }
        });
    }
}

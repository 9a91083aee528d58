/*
 * Provides the list of Android apps as an observable from one lazily created shared instance. The
 * MobileApi is built from the SBClient's client on the first getInstance call, and getAndroidApps
 * passes each SBResponse through the inherited fromResponse so subscribers get the List of App
 * directly.
 */
package com.solvilix.api.mobile;

import android.content.Context;

import com.solvilix.api.BaseApiService;
import com.solvilix.api.mobile.model.App;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class MobileService extends BaseApiService {

    private static MobileService instance;

    /**
     * Synchronized so two threads racing on first use cannot create two instances.
     */
    public synchronized static MobileService getInstance(Context context) {
        if (instance == null) {
            MobileApi api = SBClient.getInstance(context).getClient().create(MobileApi.class);
            instance = new MobileService(api);
        }
        return instance;
    }

    private MobileApi api;

    private MobileService(MobileApi api) {
        this.api = api;
    }

    public Observable<List<App>> getAndroidApps() {
        return api.fetchAllAndroidApps().flatMap(new Func1<SBResponse<List<App>>, Observable<List<App>>>() {
            @Override
            public Observable<List<App>> call(SBResponse<List<App>> response) {
                return fromResponse(response);
            }
        });
    }
}

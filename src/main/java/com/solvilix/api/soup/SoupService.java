/*
 * Fetches today's soup line as an observable from a lazily created shared instance. It builds the
 * SoupApi from the SBClient's client on first use and unwraps each SBResponse through the
 * inherited fromResponse.
 */
package com.solvilix.api.soup;

import android.content.Context;

import com.solvilix.api.BaseApiService;
import com.solvilix.api.soup.model.Soup;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;

import rx.Observable;
import rx.functions.Func1;

public class SoupService extends BaseApiService {
    private static SoupService instance;

    public synchronized static SoupService getInstance(Context context) {
        if (instance == null) {
            SoupApi soupApi = SBClient.getInstance(context).getClient().create(SoupApi.class);
            instance = new SoupService(soupApi);
        }
        return instance;
    }

    private SoupApi api;

    public SoupService(SoupApi api) {
        this.api = api;
    }

    public Observable<Soup> getSoup() {
        // The type is fixed to "ask", so the request path always becomes
        // api/v2/soup/ask/campaigns/today/ and no other type can be requested through this method.
        return api.fetchSoup("ask").flatMap(new Func1<SBResponse<Soup>, Observable<Soup>>() {
            @Override
            public Observable<Soup> call(SBResponse<Soup> soupSBResponse) {
                return fromResponse(soupSBResponse);
            }
        });
    }
}

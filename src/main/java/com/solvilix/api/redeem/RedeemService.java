/*
 * Checks a redeem code through the RedeemApi, exposed from a lazily created shared instance.
 * Unlike the services built on fromResponse, it hands the api observable to the inherited
 * unwrapResponse.
 */
package com.solvilix.api.redeem;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.biz.common.api.service.BaseService;

import rx.Observable;

public class RedeemService extends BaseService {
    private static RedeemService instance;

    public synchronized static RedeemService getInstance(Context context) {
        if (instance == null) {
            RedeemApi exampleApi = SBClient.getInstance(context).getClient().create(RedeemApi.class);
            instance = new RedeemService(exampleApi);
        }
        return instance;
    }

    private RedeemApi api;

    /**
     * The constructor is public, so callers can also build instances outside the shared one.
     */
    public RedeemService(RedeemApi service) {
        this.api = service;
    }

    public Observable<Redeem> checkRedeemCode(String code) {
        return unwrapResponse(api.checkRedeemCodeStatus(code));
    }
}

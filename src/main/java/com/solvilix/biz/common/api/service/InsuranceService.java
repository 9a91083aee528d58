/*
 * Wraps InsuranceApi so that each method forwards its arguments to the matching endpoint and
 * passes the Observable through BaseService.unwrapResponse. Subscribers therefore receive the
 * payload type rather than the SBResponse envelope.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.biz.common.api.InsuranceApi;
import com.solvilix.biz.common.model.Insurance;
import com.solvilix.biz.common.model.InsuranceCompensation;
import com.solvilix.biz.common.model.UserCert;

import java.util.Map;

import rx.Observable;

/**
 * Wraps InsuranceApi: the identity check (cert, photos, review) and compensation claims.
 */
public class InsuranceService extends BaseService {

    private static InsuranceService instance;

    /**
     * Lazily builds the one shared instance from SBClient's Retrofit client. The method is
     * synchronized so that concurrent first calls create only one instance, and context is read
     * only on that first call.
     */
    public static synchronized InsuranceService getInstance(Context context) {
        if (instance == null) {
            instance = new InsuranceService(SBClient.getInstance(context).getClient().create(InsuranceApi.class));
        }
        return instance;
    }

    private final InsuranceApi api;

    /**
     * Public so that a caller can supply its own InsuranceApi instead of the shared client's.
     */
    public InsuranceService(InsuranceApi api) {
        this.api = api;
    }

    public Observable<UserCert> fetchUserCert() {
        return unwrapResponse(api.fetchUserCert());
    }

    public Observable<UserCert> updateUserCert(Map body) {
        return unwrapResponse(api.updateUserCert(body));
    }

    public Observable<JsonElement> reviewCert() {
        return unwrapResponse(api.reviewCert());
    }

    public Observable<Insurance> fetchUserInsurance(String id) {
        return unwrapResponse(api.fetchUserInsurance(id));
    }

    /**
     * The id selects the record in the path, and the raw Map is handed to the api call unchanged
     * as the body.
     */
    public Observable<InsuranceCompensation> updateCompensation(String id, Map body) {
        return unwrapResponse(api.updateCompensation(id, body));
    }

    public Observable<JsonElement> reviewCompensation(String id) {
        return unwrapResponse(api.reviewCompensation(id));
    }
}

/*
 * Wraps UserProfileApi: each method forwards to its endpoint and unwraps the SBResponse through
 * BaseService, so subscribers get the payload directly.
 */
package com.solvilix.biz.common.api.source;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.biz.common.api.UserProfileApi;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.biz.common.model.UserProfile;

import rx.Observable;

/**
 * The account's profile (the bound phone) and binding a phone with a verification code.
 */
public class UserApiSource extends BaseService {

    private static UserApiSource instance;

    /**
     * Builds one shared instance lazily under the class lock from SBClient's client, and later
     * calls ignore context.
     */
    public static synchronized UserApiSource getInstance(Context context) {
        if (instance == null) {
            instance = new UserApiSource(SBClient.getInstance(context).getClient().create(UserProfileApi.class));
        }
        return instance;
    }

    private final UserProfileApi api;

    public UserApiSource(UserProfileApi api) {
        this.api = api;
    }

    public Observable<UserProfile> fetchUserProfile() {
        return unwrapResponse(api.fetchUserProfile());
    }

    public Observable<JsonElement> sendMobileCode(String mobile) {
        return unwrapResponse(api.sendMobileCode(mobile));
    }

    public Observable<UserProfile> bindMobile(String mobile, String code, String password) {
        return unwrapResponse(api.bindMobile(mobile, code, password));
    }
}

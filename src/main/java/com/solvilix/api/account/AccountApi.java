/*
 * Wraps the account endpoints of AccountRetrofitApi in one shared object. Each method passes the
 * endpoint's SBResponse observable through unwrapResponse, so callers get only the payload.
 * getInstance keeps a single instance and builds a new one from SBClient's Retrofit client
 * whenever HttpClient.getBaseUrl returns a URL other than the one the instance was built for.
 */
package com.solvilix.api.account;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.api.BaseApiService;
import com.solvilix.api.account.model.Captcha;
import com.solvilix.api.account.model.TelephoneVerificationKey;
import com.solvilix.base.http.SBClient;
import com.solvilix.http.HttpClient;

import rx.Observable;

/**
 * The account calls (login, verification codes, password reset) over AccountRetrofitApi, each
 * answer taken out of its SBResponse.
 */
public class AccountApi extends BaseApiService {

    /**
     * The shared instance and the base URL it was built for; getInstance only reads and writes
     * them as a pair.
     */
    private static AccountApi instance;
    private static String instanceBaseUrl;

    /** One per API base URL: a new base URL set on the debug screen takes effect at once. */
    public synchronized static AccountApi getInstance(Context context) {
        String baseUrl = HttpClient.getBaseUrl(context);
        // If the base URL moves from A to B, the next call builds a new instance for B; calls
        // while it stays B reuse that instance. Because the method is synchronized, two threads
        // never build one each.
        if (instance == null || !baseUrl.equals(instanceBaseUrl)) {
            AccountRetrofitApi api = SBClient.getInstance(context).getClient().create(AccountRetrofitApi.class);
            instance = new AccountApi(api);
            instanceBaseUrl = baseUrl;
        }
        return instance;
    }

    private AccountRetrofitApi api;

    private AccountApi(AccountRetrofitApi api) {
        this.api = api;
    }

    /**
     * token: the staff's second-factor token, empty for everyone else.
     */
    public Observable<JsonElement> login(String username, String password, String token) {
        // The token is sent exactly as given, empty included.
        return unwrapResponse(api.login(username, password, token));
    }

    public Observable<Captcha> fetchCaptcha() {
        return unwrapResponse(api.fetchCaptcha());
    }

    public Observable<TelephoneVerificationKey> requestVerificationCode(String account, String type) {
        return unwrapResponse(api.requestVerificationCode(account, type));
    }

    public Observable<TelephoneVerificationKey> checkVerificationCode(String account, String code, String type) {
        return unwrapResponse(api.checkVerificationCode(account, code, type));
    }

    public Observable<TelephoneVerificationKey> resetPassword(String account, String key, String password, String password2) {
        // The key is the one returned by checkVerificationCode; both passwords are sent as given,
        // and nothing is compared here.
        return unwrapResponse(api.resetPassword(account, key, password, password2));
    }

    public Observable<TelephoneVerificationKey> requestResetKey(String email) {
        return unwrapResponse(api.requestResetKey(email));
    }

    public Observable<TelephoneVerificationKey> requestPhoneResetKey(String phone) {
        return unwrapResponse(api.requestPhoneResetKey(phone));
    }
}

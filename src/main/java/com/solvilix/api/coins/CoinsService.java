/*
 * Exposes the coins endpoints as RxJava observables through one lazily built shared instance.
 * getInstance creates the CoinsApi from the SBClient's client on the first call and keeps it in
 * the private field. Each public method calls one api method and flatMaps every SBResponse through
 * the inherited fromResponse, so callers receive the payload type instead of the wrapper. Errors
 * raised by the api observable pass through flatMap unchanged and never reach fromResponse.
 */
package com.solvilix.api.coins;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.api.BaseApiService;
import com.solvilix.api.coins.model.ChargeCoins;
import com.solvilix.api.coins.model.CoinsBillPage;
import com.solvilix.api.coins.model.SolvilixCoinsOrder;
import com.solvilix.api.coins.model.UserAccount;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * Coins 服务的回调层
 */
public class CoinsService extends BaseApiService {
    private static CoinsService instance;

    /**
     * Synchronized so concurrent first calls build only one instance; the Context is used only on
     * that first call and is ignored afterwards.
     */
    public synchronized static CoinsService getInstance(Context context) {
        if (instance == null) {
            CoinsApi api = SBClient.getInstance(context).getClient().create(CoinsApi.class);
            instance = new CoinsService(api);
        }
        return instance;
    }

    private CoinsApi api;

    private CoinsService(CoinsApi api) {
        this.api = api;
    }

    public Observable<UserAccount> getUserCoins() {
        return api.fetchUserCoins().flatMap(new Func1<SBResponse<UserAccount>, Observable<UserAccount>>() {
            @Override
            public Observable<UserAccount> call(SBResponse<UserAccount> userAccountSBResponse) {
                return fromResponse(userAccountSBResponse);
            }
        });
    }

    /**
     * Returns the server's reply as a raw JsonObject rather than a typed model; the order is
     * passed to the api unchanged.
     */
    public Observable<JsonObject> createCoinsOrder(SolvilixCoinsOrder order) {
        return api.createCoinsOrder(order).flatMap(new Func1<SBResponse<JsonObject>, Observable<JsonObject>>() {
            @Override
            public Observable<JsonObject> call(SBResponse<JsonObject> userAccountSBResponse) {
                return fromResponse(userAccountSBResponse);
            }
        });
    }

    public Observable<ChargeCoins> getCoinsPolicy() {
        return api.fetchCoinsPolicy().flatMap(new Func1<SBResponse<ChargeCoins>, Observable<ChargeCoins>>() {
            @Override
            public Observable<ChargeCoins> call(SBResponse<ChargeCoins> userAccountSBResponse) {
                return fromResponse(userAccountSBResponse);
            }
        });
    }

    public Observable<JsonElement> postPromotionCallback() {
        return api.postCoinsPromotionCallback().flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> userAccountSBResponse) {
                return fromResponse(userAccountSBResponse);
            }
        });
    }

    /**
     * The page number goes to the api as given, with no range check here.
     */
    public Observable<CoinsBillPage> getPurchaseRecords(int page) {
        return api.fetchCoinsPurchaseRecords(page).flatMap(new Func1<SBResponse<CoinsBillPage>, Observable<CoinsBillPage>>() {
            @Override
            public Observable<CoinsBillPage> call(SBResponse<CoinsBillPage> userAccountSBResponse) {
                return fromResponse(userAccountSBResponse);
            }
        });
    }
}

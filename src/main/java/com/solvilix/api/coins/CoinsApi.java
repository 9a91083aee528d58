/*
 * Declares the coins endpoints under api/v1/coins/, each returning an rx Observable of SBResponse
 * around its payload.
 */
package com.solvilix.api.coins;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.api.coins.model.ChargeCoins;
import com.solvilix.api.coins.model.CoinsBillPage;
import com.solvilix.api.coins.model.SolvilixCoinsOrder;
import com.solvilix.api.coins.model.UserAccount;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The user's coins (贝壳): balance, buying coins, the top-up offers and the bill.
 */
public interface CoinsApi {

    @GET("api/v1/coins/user/")
    Observable<SBResponse<UserAccount>> fetchUserCoins();

    /**
     * The order object is serialized as the request body; the reply is left as a raw JsonObject.
     */
    @POST("api/v1/coins/order/")
    Observable<SBResponse<JsonObject>> createCoinsOrder(@Body SolvilixCoinsOrder order);

    @GET("api/v1/coins/policy/")
    Observable<SBResponse<ChargeCoins>> fetchCoinsPolicy();

    /**
     * Takes no arguments, so the POST carries no body and no query or path parameters.
     */
    @POST("api/v1/coins/promotion/callback/")
    Observable<SBResponse<JsonElement>> postCoinsPromotionCallback();

    /**
     * The bill is fetched one page at a time; page is sent as a query parameter.
     */
    @GET("api/v1/coins/bill/")
    Observable<SBResponse<CoinsBillPage>> fetchCoinsPurchaseRecords(@Query("page") int page);
}

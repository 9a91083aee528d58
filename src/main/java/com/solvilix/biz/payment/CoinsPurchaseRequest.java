/*
 * Purchase request for a fixed number of coins. It gives the amount as text to the PurchaseRequest
 * base. When the base asks for an order, it builds a SolvilixCoinsOrder from the amount and sends
 * it through CoinsService, which returns the JSON response as an Observable.
 */
package com.solvilix.biz.payment;

import com.google.gson.JsonObject;
import com.solvilix.api.coins.CoinsService;
import com.solvilix.api.coins.model.SolvilixCoinsOrder;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

import rx.Observable;

public class CoinsPurchaseRequest extends PurchaseRequest {

    private int coinsAmount;

    public CoinsPurchaseRequest(SnapshotFeedbackActivity activity, int coinsAmount, String description) {
        // Concatenating with "" turns an amount such as 50 into the string "50" for the base
        // constructor.
        super(activity, "" + coinsAmount, description);
        this.coinsAmount = coinsAmount;
    }

    @Override
    protected Observable<JsonObject> createOrder() {
        SolvilixCoinsOrder order = new SolvilixCoinsOrder(coinsAmount);
        return CoinsService.getInstance(getContext()).createCoinsOrder(order);
    }

}

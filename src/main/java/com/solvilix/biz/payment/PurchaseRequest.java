package com.solvilix.biz.payment;

import com.google.gson.JsonObject;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

import rx.Observable;

/**
 * A payment whose order is created on the server (createOrder), shown through PaymentDialog.
 */
public abstract class PurchaseRequest extends PaymentDialog {

    public PurchaseRequest(SnapshotFeedbackActivity activity, String amountText, String description) {
        super(activity, amountText, description);
    }

    protected abstract Observable<JsonObject> createOrder();

    @Override
    protected Observable<JsonObject> createObservable() {
        return createOrder();
    }
}

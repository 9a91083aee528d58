/*
 * Shows a confirmation alert with the item name and amount; its positive button starts pay, and
 * the negative one just closes it. pay subscribes to the subclass's observable with the work on
 * the io scheduler and the result on the main thread. Each order it emits only raises an unpaid
 * toast, and an error shows its message as a toast.
 */
package com.solvilix.biz.payment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.toast.ToastUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the user to pay an amount for a named item. On confirm, the order comes from
 * createObservable(). No payment channel is built into this app, so an order is always answered
 * as unpaid.
 */
public abstract class PaymentDialog {

    /**
     * Also handed out by getContext, so subclasses building the order work with the same activity.
     */
    private final SnapshotFeedbackActivity activity;
    private final String amount;
    private final String name;

    public PaymentDialog(SnapshotFeedbackActivity activity, String amount, String name) {
        this.activity = activity;
        this.amount = amount;
        this.name = name;
    }

    /**
     * Called on each confirm, so every tap on the pay button builds a new observable and a new
     * request.
     */
    protected abstract Observable<JsonObject> createObservable();

    protected SnapshotFeedbackActivity getContext() {
        return activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage("支付 " + amount + " 元")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pay();
                    }
                }).show();
    }

    private void pay() {
        // The subscription is not kept; results are observed on the main thread so the toasts can
        // be shown from there.
        createObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(e.getMessage());
                    }

                    @Override
                    public void onNext(JsonObject order) {
                        ToastUtils.show("支付未完成");
                    }
                });
    }
}

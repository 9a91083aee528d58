package com.solvilix.biz.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.model.PurchaseItem;
import com.solvilix.reader.R;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Coin payment dialog whose items come from an Observable (getPurchaseItems). The subclass buys
 * the chosen item (purchase) and reports the server's answer with notifyPurchased or
 * handleException; a dialog closed after a purchase went through calls confirm().
 */
public abstract class PaymentDialogBase extends PaymentDialogFragment {

    private String title;

    public abstract Observable<List<PurchaseItem>> getPurchaseItems();

    /** Runs when the dialog closes after a purchase the server accepted. */
    public abstract void confirm();

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (title != null) {
            ((TextView) view.findViewById(R.id.purchase_dialog_title)).setText(title);
        }
    }

    @Override
    public void loadItems() {
        getPurchaseItems()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<List<PurchaseItem>>() {
                    @Override
                    public void onSuccess(List<PurchaseItem> purchaseItems) {
                        if (isActive()) {
                            setPurchaseItems(purchaseItems);
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        handleException(error);
                    }
                });
    }

    public void notifyPurchased() {
        if (isActive()) {
            onPurchaseSuccess();
        }
    }

    public void handleException(RespException error) {
        onPurchaseFailure(error);
    }

    @Override
    public void closeDialog() {
        if (isPurchased()) {
            confirm();
        } else {
            super.closeDialog();
        }
    }
}

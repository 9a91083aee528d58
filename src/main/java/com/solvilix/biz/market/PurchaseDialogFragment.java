/*
 * Payment dialog for one applet. getPurchaseItems turns the server's price list into the items the
 * base dialog shows, leaving out trial prices. purchase buys the chosen item by its price id and
 * calls notifyPurchased on success. confirm closes the dialog and tells the host through
 * PurchaseConfirmListener. The applet name is read from arguments in getPurchaseItems and reused
 * by purchase, so purchase relies on getPurchaseItems having run first.
 */
package com.solvilix.biz.market;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.AppletService;
import com.solvilix.biz.common.model.AppletPrice;
import com.solvilix.biz.common.model.PurchaseItem;
import com.solvilix.biz.payment.PaymentDialogBase;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PurchaseDialogFragment extends PaymentDialogBase {

    /**
     * Set by the host after construction. If it is null, confirm only dismisses the dialog.
     */
    private PurchaseConfirmListener listener;
    /**
     * Filled from the arguments bundle inside getPurchaseItems, and null until that call.
     */
    private String appletName;

    /**
     * The title is set on the instance directly, while the applet name goes into the arguments
     * bundle.
     */
    public static PurchaseDialogFragment newInstance(String appletName, String dismissTip) {
        PurchaseDialogFragment df = new PurchaseDialogFragment();
        df.setTitle(dismissTip);
        Bundle args = new Bundle();
        args.putString("applet_name", appletName);
        df.setArguments(args);
        return df;
    }

    @Override
    public Observable<List<PurchaseItem>> getPurchaseItems() {
        appletName = getArguments().getString("applet_name");
        // Takes the single list of prices, flattens it to single prices, drops trial entries,
        // wraps each remaining price, and collects them back into one list. Example: trial 7-day,
        // 30-day and 365-day prices yield two items, for 30 and 365 days, in server order.
        return AppletService.getInstance(getActivity()).getAppletPrices(appletName)
                .flatMap(new Func1<List<AppletPrice>, Observable<AppletPrice>>() {
                    @Override
                    public Observable<AppletPrice> call(List<AppletPrice> appletPrices) {
                        return Observable.from(appletPrices);
                    }
                }).filter(new Func1<AppletPrice, Boolean>() {
                    @Override
                    public Boolean call(AppletPrice appletPrice) {
                        // 筛选非试用的价格
                        return !appletPrice.isTrial;
                    }
                }).map(new Func1<AppletPrice, PurchaseItem>() {
                    @Override
                    public PurchaseItem call(AppletPrice appletPrice) {
                        return new AppletPurchaseItem(appletPrice);
                    }
                }).toList();
    }

    /**
     * Keeps the price id next to the display fields, so purchase can buy exactly the entry the
     * user picked.
     */
    private static class AppletPurchaseItem extends PurchaseItem {

        long appletId;

        public AppletPurchaseItem(AppletPrice appletPrice) {
            // The duration number becomes a string label, followed by a unit label and the price.
            super("" + appletPrice.duration, "天", appletPrice.price);
            appletId = appletPrice.id;
        }

        public long getAppletId() {
            return appletId;
        }
    }

    @Override
    public void purchase(PurchaseItem purchaseItem) {
        // The cast holds because every item this dialog lists is built as an AppletPurchaseItem in
        // getPurchaseItems.
        AppletPurchaseItem i = (AppletPurchaseItem) purchaseItem;
        // Unlike the activity's calls, this subscription is not bound to a lifecycle event.
        AppletService.getInstance(getActivity()).buyApplet(appletName, i.getAppletId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        notifyPurchased();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // Failures go only to handleException, and its return value is ignored.
                        handleException(error);
                    }
                });

    }

    @Override
    public void confirm() {
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state. The listener is called after dismissal.
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public void setListener(PurchaseConfirmListener listener) {
        this.listener = listener;
    }

    public interface PurchaseConfirmListener {
        void onConfirm();
    }

}

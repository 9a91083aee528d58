/*
 * Payment dialog for buying a single book. newInstance stores the book's id, name and price in the
 * arguments. loadItems turns them into one PurchaseBookItem for PaymentDialogFragment to show, and
 * purchase sends the buy request through PayService. Success is reported to the base class with
 * onPurchaseSuccess only while the dialog is still active, and every failure is passed on with
 * onPurchaseFailure. closeDialog dismisses the dialog and then tells an optional PurchaseListener.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.model.PurchaseItem;
import com.solvilix.biz.payment.PaymentDialogFragment;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.PayService;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookPurchaseFragment extends PaymentDialogFragment {
    private BaseActivity activity;
    private PurchaseListener listener;

    public static BookPurchaseFragment newInstance(long bookId, String bookName, int bookPrice) {
        BookPurchaseFragment f = new BookPurchaseFragment();
        Bundle args = new Bundle();
        args.putLong("book_id", bookId);
        args.putString("book_name", bookName);
        args.putInt("book_price", bookPrice);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void loadItems() {
        // Reads the values newInstance stored. If a key is missing, getLong and getInt give 0 and
        // getString gives null.
        long bookId = getArguments().getLong("book_id");
        String bookName = getArguments().getString("book_name");
        int price = getArguments().getInt("book_price");
        PurchaseBookItem item = new PurchaseBookItem(bookId, bookName, price);
        List<PurchaseItem> items = new ArrayList<>();
        items.add(item);
        setPurchaseItems(items);
    }

    @Override
    public void purchase(PurchaseItem purchaseItem) {
        // The cast holds because loadItems supplies only PurchaseBookItem entries.
        PurchaseBookItem item = (PurchaseBookItem) purchaseItem;
        PayService.getInstance(activity)
                .buyBook(item.getBookId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        handleResult(data);
                    }

                    public void handleResult(JsonElement data) {
                        // The response body is not inspected; any success counts as a completed
                        // purchase.
                        if (BookPurchaseFragment.this.isActive()) {
                            BookPurchaseFragment.this.onPurchaseSuccess();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        BookPurchaseFragment.this.onPurchaseFailure(error);
                    }
                });
    }

    @Override
    public void closeDialog() {
        // dismissAllowingStateLoss also works after the activity has saved its state, where a
        // plain dismiss would throw IllegalStateException.
        dismissAllowingStateLoss();
        // The listener is optional and stays null until setListener is called.
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the book id to PurchaseItem, so purchase can tell PayService which book to buy.
     */
    public class PurchaseBookItem extends PurchaseItem {
        private long bookId;

        public PurchaseBookItem(long bookId, String productName, int price) {
            super(productName, price);
            this.bookId = bookId;
        }

        public long getBookId() {
            return bookId;
        }
    }

    public interface PurchaseListener {
        public void onClose();
    }
}

/*
 * Dialog for buying one or more books as a pack with coins. onActivityCreated starts loadBalance.
 * Once the balance arrives, loadPackPrice rebuilds the pack order from its JSON argument and
 * computes the discounted price, and renderPrices shows it with either a confirm or a recharge
 * button. Confirm runs startPurchase, which swaps the price view for a progress view and calls
 * buyBooks; success plays an animation, notifies the Callback and dismisses when the animation
 * ends, while failure toasts and restores the prices. Each async result is dropped when isActive
 * reports the host is gone.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.api.coins.CoinsService;
import com.solvilix.api.coins.model.UserAccount;
import com.solvilix.base.android.BaseSwipeBackActivity;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.payment.PurchaseSuccessView;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.ChargeActivity;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.PayService;
import com.solvilix.reader.model.BookPackOrder;
import com.solvilix.reader.model.ReadingProgress;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 打包购买书籍的对话框
 */
public class PurchaseDialogFragment extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Both are set in onAttach. renderPrices, startPurchase and setConfirmEnabled use them, so
     * those must only run after attach.
     */
    private LayoutInflater inflater;
    private BaseActivity activity;

    /**
     * The order travels as a JSON string argument and is parsed back in loadPackPrice, so
     * BookPackOrder must survive Model's JSON conversion in both directions.
     */
    public static PurchaseDialogFragment newInstance(BookPackOrder packOrder) {
        PurchaseDialogFragment fragment = new PurchaseDialogFragment();
        Bundle args = new Bundle();
        args.putString("pack_order", Model.toJson(packOrder));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Last computed pack price, kept so that a failed purchase can redraw the same prices without
     * recalculating.
     */
    private ReadingProgress bookPackPrice;
    private IndicatorWrapper indicator;
    private TextView balanceView;
    private LinearLayout priceContainer;
    private TextView confirmButton;
    private TextView rechargeButton;
    private TextView dismissButton;
    private PurchaseSuccessView successView;
    /**
     * Coin balance from the last successful account load, which renderPrices compares against the
     * pack price. It is 0 before the first load.
     */
    private int balance;
    private Callback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_purchase_dialog, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        indicator = (IndicatorWrapper) view.findViewById(R.id.indicator_wrapper);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadBalance();
            }
        });
        priceContainer = (LinearLayout) view.findViewById(R.id.purchase_dialog_prices_container);
        balanceView = (TextView) view.findViewById(R.id.purchase_dialog_account_balance);
        confirmButton = (TextView) view.findViewById(R.id.purchase_dialog_confirm);
        rechargeButton = (TextView) view.findViewById(R.id.purchase_dialog_recharge);
        dismissButton = (TextView) view.findViewById(R.id.purchase_dialog_dismiss);
        confirmButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        // Confirm starts grey and unclickable, and recharge stays hidden, until prices are
        // rendered; nothing can be bought before the balance is known.
        setConfirmEnabled(false);
        rechargeButton.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBalance();
    }

    private void loadBalance() {
        showLoading();
        CoinsService.getInstance(getContext())
                .getUserCoins()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<UserAccount>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<UserAccount>() {
                    @Override
                    public void onSuccess(UserAccount userAccount) {
                        handleAccount(userAccount);
                    }

                    private void handleAccount(UserAccount userAccount) {
                        if (!isActive()) {
                            return;
                        }
                        // The balance is stored before loadPackPrice because renderPrices reads it
                        // to choose between confirm and recharge.
                        balance = userAccount.balance;
                        balanceView.setText(formatPrice(userAccount.balance + "", "贝壳"));
                        loadPackPrice();
                        hideLoading();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!isActive()) {
                            return;
                        }
                        showError();
                    }
                });
    }

    private void loadPackPrice() {
        BookPackOrder bookPackOrder = Model.fromJson(
                this.getArguments().getString("pack_order"), BookPackOrder.class);
        List<Long> bookIds = new ArrayList<>();
        // sequence is the number of entries in the order and totalCount is the sum of each pair's
        // Integer; for example, entries of 30 and 45 give sequence 2 and totalCount 75.
        int sequence = bookPackOrder.getOrderInfoList().size();
        int totalCount = 0;
        for (Pair<Long, Integer> orderInfo : bookPackOrder.getOrderInfoList()) {
            bookIds.add(orderInfo.first);
            totalCount += orderInfo.second;
        }
        // The cast truncates toward zero: 75 at a rate of 0.85 gives 63.75 and charges 63, while
        // at 0.8 it gives exactly 60.
        int correctCount = (int) (totalCount * bookPackOrder.getDiscountRate());
        bookPackPrice = new ReadingProgress(sequence, totalCount, correctCount, bookIds);
        renderPrices(bookPackPrice);
    }

    private void renderPrices(ReadingProgress bookPackPrice) {
        // The old price view or purchase progress view is removed first. A fresh price view is
        // then inflated on every call, so visibility changes from an earlier render do not carry
        // over.
        priceContainer.removeAllViews();
        View pricesView = inflater.inflate(R.layout.layout_book_bag_price, priceContainer, false);
        TextView packCount = (TextView) pricesView.findViewById(R.id.bag_book_count);
        TextView packTotal = (TextView) pricesView.findViewById(R.id.bag_book_price_ori);
        TextView packInfo = (TextView) pricesView.findViewById(R.id.bag_book_center);
        TextView packPrice = (TextView) pricesView.findViewById(R.id.purchase_price);
        View slashView = pricesView.findViewById(R.id.bag_book_price_slash);
        // A one-book pack hides the book count, the original total and the slash, and shows only
        // the discounted price. Larger packs also show the count and the original total.
        if (bookPackPrice.getSequence() == 1) {
            packCount.setVisibility(View.GONE);
            packTotal.setVisibility(View.GONE);
            slashView.setVisibility(View.GONE);
            packInfo.setText("购买1本书需支付");
            packPrice.setText(formatPrice(String.format("%s", bookPackPrice.getCorrectCount()), " 贝壳"));
        } else {
            packCount.setVisibility(View.VISIBLE);
            packTotal.setVisibility(View.VISIBLE);
            packCount.setText(String.format("%s本书籍原价共计", bookPackPrice.getSequence()));
            packTotal.setText(String.format("%s贝壳", bookPackPrice.getTotalCount()));
            packInfo.setText(String.format("打包购买 %s本 仅需支付", bookPackPrice.getSequence()));
            packPrice.setText(formatPrice(String.format("%s", bookPackPrice.getCorrectCount()), " 贝壳"));
        }
        priceContainer.addView(pricesView);
        // Equality counts as affordable: a price of 60 against a balance of 60 enables confirm,
        // but at 61 confirm is hidden and recharge is shown.
        if (bookPackPrice.getCorrectCount() <= balance) {
            setConfirmEnabled(true);
            rechargeButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
            rechargeButton.setVisibility(View.VISIBLE);
        }
    }


    private void setConfirmEnabled(boolean enabled) {
        // This only changes click handling and text colour; the callers manage visibility
        // separately.
        confirmButton.setClickable(enabled);
        if (enabled) {
            confirmButton.setTextColor(activity.getResources().getColor(R.color.color_298_green));
        } else {
            confirmButton.setTextColor(activity.getResources().getColor(R.color.color_bbb_gray));
        }
    }

    /**
     * Only the postfix is shrunk to 70%. For price "60" and a three-character postfix, the text
     * has length 5 and the span covers indexes 2 to 5.
     */
    private SpannableStringBuilder formatPrice(String price, String postfix) {
        SpannableStringBuilder totalStr = new SpannableStringBuilder(price + postfix);
        totalStr.setSpan(new RelativeSizeSpan(0.7f), totalStr.length() - postfix.length(),
                totalStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return totalStr;
    }

    /**
     * successView exists only after startPurchase has inflated the progress view, so this may run
     * only after a purchase has started.
     */
    private void showPurchaseSuccess() {
        if (!isActive()) {
            return;
        }
        hideLoading();
        successView.showSuccess();
    }

    private void handlePurchaseError(Exception error) {
        if (!isActive()) {
            return;
        }
        activity.toast(error.getMessage());
        // Redrawing replaces the progress view with the prices and reruns the balance check, which
        // re-enables confirm if the stored balance still covers the price.
        renderPrices(bookPackPrice);
    }

    private void startPurchase() {
        // Confirm is made unclickable first so that repeated taps cannot send a second purchase
        // while this one is in flight.
        setConfirmEnabled(false);
        priceContainer.removeAllViews();
        View processView = inflater.inflate(R.layout.biz_fragment_purchase_process, priceContainer, false);
        priceContainer.addView(processView);
        successView = (PurchaseSuccessView) processView.findViewById(R.id.success_view);
        successView.startProgress();
        // The buttons switch to dismiss, and the dialog closes, only when the success animation
        // ends, not when the server replies.
        successView.setOnSuccessAnimationListener(new PurchaseSuccessView.SuccessAnimationListener() {
            @Override
            public void onSuccessAnimationEnd() {
                setConfirmEnabled(true);
                confirmButton.setVisibility(View.GONE);
                dismissButton.setVisibility(View.VISIBLE);
                dismiss();
            }
        });

        // The request is bound to the fragment's DESTROY event, so a reply that arrives after
        // destruction is not delivered.
        PayService.getInstance(getContext())
                .buyBooks(bookPackPrice.getQuizIds())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        handlePurchaseResult(jsonElement);
                    }

                    private void handlePurchaseResult(JsonElement jsonElement) {
                        if (!isActive()) {
                            return;
                        }
                        // Success is shown before the Callback is notified.
                        showPurchaseSuccess();
                        callback.onPurchaseComplete();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!isActive()) {
                            return;
                        }
                        handlePurchaseError(error);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.purchase_dialog_confirm) {
            startPurchase();
        } else if (id == R.id.purchase_dialog_recharge) {
            openRecharge();
        } else if (id == R.id.purchase_dialog_dismiss) {
            dismiss();
        }
    }

    private void openRecharge() {
        // The dialog closes before the charge screen opens.
        dismiss();
        startActivity(ChargeActivity.createIntent(activity));
    }

    private boolean isActive() {
        // Guards every async callback: the fragment must still be added, and its host activity
        // must be present and not finishing.
        return isAdded() && activity != null && !activity.isFinishing();
    }

    private void showLoading() {
        if (indicator != null) {
            indicator.showIndicator();
        }
    }

    private void hideLoading() {
        if (indicator != null) {
            indicator.hideIndicator();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailure();
        }
    }

    /**
     * Must be called before a purchase completes, because handlePurchaseResult invokes the
     * callback directly.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onPurchaseComplete();
    }
}

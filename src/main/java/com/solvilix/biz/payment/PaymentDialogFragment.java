package com.solvilix.biz.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.model.PurchaseItem;
import com.solvilix.reader.R;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the coin (贝壳) payment dialogs: lists what can be bought (loadItems → setPurchaseItems),
 * buys the chosen item (purchase), and reports the server's answer (onPurchaseSuccess /
 * onPurchaseFailure). The dismiss button, and a purchase that went through, close the dialog
 * through closeDialog; isPurchased tells which of the two it was.
 */
public abstract class PaymentDialogFragment extends RxDialogFragment implements View.OnClickListener {

    private LinearLayout itemContainer;
    private TextView messageView;
    private TextView confirmButton;
    private List<PurchaseItem> items = new ArrayList<>();
    private PurchaseItem selectedItem;
    private boolean purchased = false;

    /** Supplies the items, through setPurchaseItems. */
    public abstract void loadItems();

    /** Buys one item; the subclass reports back with onPurchaseSuccess or onPurchaseFailure. */
    public abstract void purchase(PurchaseItem purchaseItem);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_purchase_dialog, container, false);
        itemContainer = (LinearLayout) view.findViewById(R.id.purchase_dialog_prices_container);
        messageView = (TextView) view.findViewById(R.id.purchase_dialog_account_balance);
        confirmButton = (TextView) view.findViewById(R.id.purchase_dialog_confirm);
        view.findViewById(R.id.purchase_dialog_recharge).setVisibility(View.GONE);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.purchase_dialog_dismiss).setOnClickListener(this);
        confirmButton.setEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadItems();
    }

    public void setPurchaseItems(List<PurchaseItem> purchaseItems) {
        items.clear();
        if (purchaseItems != null) {
            items.addAll(purchaseItems);
        }
        selectedItem = items.isEmpty() ? null : items.get(0);
        if (itemContainer == null) {
            return;
        }
        itemContainer.removeAllViews();
        for (final PurchaseItem item : items) {
            TextView row = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.biz_item_purchase_price, itemContainer, false);
            row.setText(String.format("%s%s  %d贝壳", item.getSubject(), item.getUnit(), item.getPrice()));
            row.setSelected(item == selectedItem);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItem = item;
                    for (int i = 0; i < itemContainer.getChildCount(); i++) {
                        itemContainer.getChildAt(i).setSelected(itemContainer.getChildAt(i) == v);
                    }
                }
            });
            itemContainer.addView(row);
        }
        confirmButton.setEnabled(selectedItem != null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.purchase_dialog_confirm) {
            if (selectedItem != null) {
                confirmButton.setEnabled(false);
                messageView.setText("正在购买…");
                purchase(selectedItem);
            }
        } else if (v.getId() == R.id.purchase_dialog_dismiss) {
            closeDialog();
        }
    }

    public void onPurchaseSuccess() {
        purchased = true;
        Toast.makeText(getActivity(), "购买成功", Toast.LENGTH_SHORT).show();
        closeDialog();
    }

    public void onPurchaseFailure(RespException error) {
        if (!isActive()) {
            return;
        }
        messageView.setText(error.getMessage());
        confirmButton.setEnabled(selectedItem != null);
    }

    /** Closes the dialog; subclasses add what follows a close. */
    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    /** True once the server accepted a purchase made in this dialog. */
    public boolean isPurchased() {
        return purchased;
    }

    /** True while the dialog is attached and its host is not finishing. */
    public boolean isActive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }
}

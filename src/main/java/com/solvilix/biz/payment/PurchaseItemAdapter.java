/*
 * Lists purchasable items, each wrapped in a PurchaseItemState, with a label, a price in 贝壳, a
 * selection checkbox and a warning. Creating and binding rows is handed to createItemViewHolder
 * and bindItemViewHolder. View type 0 (a single item) hides the checkbox; type 1 shows it with the
 * state's selected flag. Toggling a checkbox reports the holder's bind position to the base
 * adapter's listener, and that listener is left to update the state.
 */
package com.solvilix.biz.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.model.PurchaseItem;

public class PurchaseItemAdapter extends BaseRecyclerAdapter {

    private LayoutInflater inflater;

    public PurchaseItemAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((PurchaseItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    // A single item is shown without a checkbox
    @Override
    public int getItemViewType(int position) {
        // Both types use the same layout. The type only decides whether the checkbox is visible.
        return (items.size() == 1) ? 0 : 1;
    }

    public PurchaseItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PurchaseItemViewHolder(inflater.inflate(R.layout.biz_item_purchase_dialog, parent, false));
    }

    public void bindItemViewHolder(final PurchaseItemViewHolder holder, int position) {
        // The base adapter's items must be PurchaseItemState objects, or this cast throws.
        PurchaseItemState state = (PurchaseItemState) getItem(position);
        // The label is the subject followed by the unit and a trailing slash. The price is an
        // integer followed by 贝壳.
        holder.labelView.setText(String.format("%s%s/", state.item.getSubject(), state.item.getUnit()));
        holder.priceView.setText(String.format("%d贝壳", state.item.getPrice()));

        if (getItemViewType(position) == 0) {
            holder.statusCheckBox.setVisibility(View.INVISIBLE);
        } else {
            holder.statusCheckBox.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked, so setting a recycled holder's
            // checked state does not fire the previous item's callback.
            holder.statusCheckBox.setOnCheckedChangeListener(null);
            holder.statusCheckBox.setChecked(state.selected);
        }

        // The warning shows only when the item is disabled. INVISIBLE keeps its space in the
        // layout.
        holder.warningView.setVisibility(state.enabled ? View.INVISIBLE : View.VISIBLE);
        // The listener is attached even when the checkbox is hidden for a single item.
        holder.statusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (getListener() != null) {
                    getListener().onItemClick(holder.getBindPosition());
                }
            }
        });
    }

    public class PurchaseItemViewHolder extends BaseViewHolder {

        private TextView labelView;
        private TextView priceView;
        private CheckBox statusCheckBox;
        private TextView warningView;

        public PurchaseItemViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.item_purchase_dialog_label);
            priceView = (TextView) itemView.findViewById(R.id.item_purchase_dialog_price);
            statusCheckBox = (CheckBox) itemView.findViewById(R.id.item_purchase_dialog_status);
            warningView = (TextView) itemView.findViewById(R.id.item_purchase_dialog_warning);
        }

    }

    /**
     * Per-row state that can be changed. It defaults to unselected and enabled.
     */
    public static class PurchaseItemState {

        public PurchaseItem item;

        public boolean selected = false;

        public boolean enabled = true;

    }

}

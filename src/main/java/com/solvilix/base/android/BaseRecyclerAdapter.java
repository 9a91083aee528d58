/*
 * Generic RecyclerView adapter that keeps its items in a list it owns and records the bound
 * position on each holder. A click on a holder's item view becomes onItemClick with that position.
 * setItems replaces the contents and refreshes everything, while addItems appends and notifies
 * only the inserted range. Subclasses create and fill the holders.
 */
package com.solvilix.base.android;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter base class
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseViewHolder, L extends BaseRecyclerAdapter.OnItemClickListener, D>
        extends RecyclerView.Adapter {

    /**
     * setItems copies into this list rather than keeping the caller's list, but getItems returns
     * this list itself, so callers who change it must notify the adapter.
     */
    protected List<D> items = new ArrayList<D>();

    private L listener;

    protected Context context;

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Written on every bind and read at click time, so it always matches the latest bind.
         */
        int position;

        public BaseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is fetched when the click happens, so a listener set after
                    // holders exist still takes effect.
                    if (getListener() != null) {
                        getListener().onItemClick(position);
                    }
                }
            });
        }

        public final int getBindPosition() {
            return position;
        }
    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and keeps the current items; an empty list clears them.
     */
    public void setItems(List<D> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current last item: with 3 items and 2 new ones, the inserted range starts
     * at 3 with count 2. A null argument throws NullPointerException.
     */
    public void addItems(List<D> items) {
        int oldSize = getItemCount();
        List<D> oldList = getItems();
        oldList.addAll(items);
        notifyItemRangeInserted(oldSize, items.size());
    }

    public List<D> getItems() {
        return items;
    }

    /**
     * Returns null instead of throwing when the position is out of range.
     */
    public D getItem(int position) {
        if (null != items && items.size() > 0 && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Casts to the subclass's holder type; a holder of any other type fails here with
        // ClassCastException.
        bindViewHolder((VH) holder, position, payloads);
    }

    /**
     * Overrides must call through to this method so the click position stays current; the
     * superclass payload overload then falls back to the two-argument onBindViewHolder, where
     * subclasses fill the view.
     */
    public void bindViewHolder(VH vh, int position, List<Object> payloads) {
        vh.position = position;


        super.onBindViewHolder(vh, position, payloads);
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}

/*
 * Shows coin transaction records in a RecyclerView, followed by an optional trailing load-more
 * row. setRecords replaces the whole list, and showLoadMore/hideLoadMore switch the extra row on
 * or off; each of these calls rebinds everything. The item count is the record count plus the
 * showLoadMore flag. Positions below records.size() are record rows (view type 1), and the one
 * position past them is the load-more row (type 0). Clicking a record row passes the position
 * saved in its holder at bind time to the registered listener.
 */
package com.solvilix.biz.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.api.coins.model.CoinsBillPage;
import com.solvilix.biz.common.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CoinsHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<CoinsBillPage.CoinsHistoryRecord> records = new ArrayList<>();
    /**
     * Holds only 0 or 1 because it is added straight into getItemCount. It starts at 1, so the
     * load-more row shows before either toggle is called.
     */
    private int showLoadMore = 1;
    private OnItemClickListener listener;

    public CoinsHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and the current records stay. An empty list clears them. Entries are
     * copied into the adapter's own list, so later changes to recordList's structure do not affect
     * it.
     */
    public void setRecords(List<CoinsBillPage.CoinsHistoryRecord> recordList) {
        if (recordList != null) {
            records.clear();
            records.addAll(recordList);
            notifyDataSetChanged();
        }
    }

    public void showLoadMore() {
        showLoadMore = 1;
        notifyDataSetChanged();
    }

    public void hideLoadMore() {
        showLoadMore = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 records and the footer shown, positions 0–2 return 1 and position 3 returns 0.
        return (position < records.size()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (viewType == 0)
                ? new LoadMoreViewHolder(inflater.inflate(R.layout.biz_common_item_load_more, parent, false))
                : new CoinsRecordViewHolder(inflater.inflate(R.layout.biz_item_coins_history_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position check keeps a record holder from reading past the list.
        if (holder instanceof CoinsRecordViewHolder && position < records.size()) {
            CoinsRecordViewHolder holder1 = (CoinsRecordViewHolder) holder;
            holder1.noteView.setText(records.get(position).note);
            holder1.timeView.setText(DateUtils.formatIsoDate(records.get(position).timestamp, "yyyy.MM.dd  HH:mm"));
            // Only the two transaction types "收入" and "支出" set changeView. Income shows "+ value"
            // in green and expense shows "- value" in orange.
            if (StringUtils.equals("收入", records.get(position).transactionType)) {
                holder1.changeView.setText(String.format("+ %s", records.get(position).value));
                int color = context.getResources().getColor(R.color.color_298_green_186_green);
                holder1.changeView.setTextColor(color);
            } else if (StringUtils.equals("支出", records.get(position).transactionType)) {
                holder1.changeView.setText(String.format("- %s", records.get(position).value));
                int color = context.getResources().getColor(R.color.color_f72_orange);
                holder1.changeView.setTextColor(color);
            }
            // Saved so that the click listener built in the holder's constructor reports the
            // record this holder currently shows.
            holder1.position = position;
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 records with the footer shown gives 11, and no records with the footer
        // hidden gives 0.
        return records.size() + showLoadMore;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class CoinsRecordViewHolder extends RecyclerView.ViewHolder {

        public TextView noteView;
        public TextView timeView;
        public TextView changeView;

        public int position;

        public CoinsRecordViewHolder(View itemView) {
            super(itemView);
            noteView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.time);
            changeView = (TextView) itemView.findViewById(R.id.change_coins);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is read when the click happens, so it reflects this holder's
                        // latest onBindViewHolder call.
                        listener.onItemClick(position);
                    }
                }
            });
        }

    }

    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public View loadMoreView;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreView = itemView;
        }

    }

}

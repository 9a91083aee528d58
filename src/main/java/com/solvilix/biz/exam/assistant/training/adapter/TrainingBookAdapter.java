/*
 * Binds training books to RecyclerView rows. Each row shows a finished or unfinished status icon,
 * the book's title and description, and a cover loaded from its url through ImageLoader. The base
 * adapter supplies the item list, the context and the click listener type. The view holder looks
 * up the row views once, so binding only sets their content.
 */
package com.solvilix.biz.exam.assistant.training.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingBookInfo;

public class TrainingBookAdapter extends BaseRecyclerAdapter<TrainingBookAdapter.TrainingBookViewHolder,
        BaseRecyclerAdapter.OnItemClickListener, TrainingBookInfo> {

    public TrainingBookAdapter(Context context) {
        super(context);
    }

    @Override
    public TrainingBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row layout's own root layout params are dropped and
        // the RecyclerView assigns default ones.
        View root = LayoutInflater.from(context)
                .inflate(R.layout.biz_exam_item_training_book_list, null);
        return new TrainingBookViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TrainingBookViewHolder holder = (TrainingBookViewHolder) viewHolder;
        final TrainingBookInfo book = getItem(position);
        // A null item returns early, leaving a recycled row showing whatever it last displayed.
        if (book == null) {
            return;
        }
        // Both branches set the icon, so a recycled row never keeps the previous book's status.
        if (book.isFinished) {
            holder.statusView.setBackgroundResource(R.drawable.biz_exam_icon_training_finished);
        } else {
            holder.statusView.setBackgroundResource(R.drawable.biz_exam_icon_training_unfinished);
        }
        holder.titleView.setText(book.title);
        holder.descriptionView.setText(book.description);
        ImageLoader.loadBitmap(context, holder.coverView, book.coverUrl);
    }

    public class TrainingBookViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private ImageView statusView;
        private ImageView coverView;
        private TextView titleView;
        private TextView descriptionView;

        public TrainingBookViewHolder(View itemView) {
            super(itemView);
            statusView = (ImageView) itemView.findViewById(R.id.status);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
        }

    }
}

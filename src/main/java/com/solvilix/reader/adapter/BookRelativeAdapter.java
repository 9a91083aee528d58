/*
 * Supplies a recycler view with related books, each row showing a cover and a Chinese name.
 * onCreateViewHolder and onBindViewHolder hand off to the public createHolder and bindHolder. Item
 * taps go to an optional listener together with the tapped book.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.reader.R;
import com.solvilix.reader.model.BookRelative;

import java.util.List;

/**
 * 相关书籍推荐列表数据源
 */
public class BookRelativeAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list object handed to the constructor and is never copied, so its size and
     * order are what getItemCount and bindHolder read.
     */
    private List<BookRelative> books;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        // view必须是holder节点的
        void onItemClick(View view, BookRelative book);
    }

    public BookRelativeAdapter(List<BookRelative> books, Context context) {
        this.books = books;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookRelativeHolder relativeHolder = (BookRelativeHolder) holder;
        bindHolder(relativeHolder, position);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public BookRelativeHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout
        // parameters and leaves attaching it to the recycler view.
        return new BookRelativeHolder(inflater.inflate(R.layout.item_book_relative, parent, false));
    }

    public void bindHolder(BookRelativeHolder holder, int position) {
        final BookRelative relative = books.get(position);
        ImageLoader.loadBitmap(this.context, holder.cover, relative.getCoverUrl());
        holder.title.setText(relative.getNameCn());
        // A fresh listener is set at every bind and captures this position's book, so a recycled
        // holder reports the book it currently shows; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, relative);
                }
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class BookRelativeHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView cover;

        public BookRelativeHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.book_cover);
            title = (TextView) itemView.findViewById(R.id.book_title);
        }
    }
}

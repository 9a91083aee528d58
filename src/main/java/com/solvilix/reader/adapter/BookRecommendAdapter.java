/*
 * Feeds a list view with recommended books, one row per book showing its Chinese name and cover
 * image. The adapter keeps its own copy of the list, filled through setBooks, and is the click
 * listener for every row. getView stores each row's book on its container view, and onClick reads
 * that book back to open the detail screen for its id.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.BookDetailActivity;
import com.solvilix.reader.model.BookRecommend;

import java.util.ArrayList;
import java.util.List;

public class BookRecommendAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<BookRecommend> books = new ArrayList<>();

    public BookRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setBooks(List<BookRecommend> books) {
        // A null or empty list is ignored, so the rows already shown stay in place; only a
        // non-empty list replaces the contents and triggers a redraw.
        if (books != null && !books.isEmpty()) {
            this.books.clear();
            this.books.addAll(books);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which getView checks before binding.
        if (position >= 0 && position < books.size()) {
            return books.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookRecommendHolder holder;
        // A new row is inflated and its views are cached in a holder stored as the row's tag;
        // recycled rows reuse that holder instead of searching the views again.
        if (convertView == null) {
            holder = new BookRecommendHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_book, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.book_container);
            holder.cover = (ImageView) convertView.findViewById(R.id.book_cover);
            holder.title = (TextView) convertView.findViewById(R.id.book_title);
            convertView.setTag(holder);
        } else {
            holder = (BookRecommendHolder) convertView.getTag();
        }
        BookRecommend book = (BookRecommend) getItem(position);
        if (book != null) {
            holder.title.setText(book.nameCn);
            holder.container.setOnClickListener(this);
            // The book is stored as a tag keyed by the container's id, and onClick reads it back
            // under the same key, so a recycled row opens the book it last showed.
            holder.container.setTag(R.id.book_container, book);
            ImageLoader.loadBitmap(context, holder.cover, book.coverUrl);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.book_container: {
                BookRecommend book = (BookRecommend) view.getTag(R.id.book_container);
                context.startActivity(BookDetailActivity.createIntent(context, book.id));
                break;
            }
        }
    }

    private class BookRecommendHolder {
        private LinearLayout container;
        private TextView title;
        private ImageView cover;
    }
}

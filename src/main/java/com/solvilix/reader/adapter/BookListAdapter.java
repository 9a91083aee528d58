/*
 * Shows a user's books as rows with a cover, a title and a free tag, and opens a book's detail
 * screen when its row is tapped. The adapter itself is the click listener: getView stores each
 * book on its container under the container's id as the tag key, and onClick reads it back to get
 * the book id. The list is replaced only by a non-empty setBooks call.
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
import com.solvilix.reader.model.Book;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter implements View.OnClickListener {

    private List<Book> books = new ArrayList<Book>();
    private Context context;

    public BookListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input is ignored, so the previous books stay shown and the list cannot be
     * cleared through this method.
     */
    public void setBooks(List<Book> books) {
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
        // Out-of-range positions yield null, which getView checks before binding.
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
        BookHolder holder;
        if (convertView == null) {
            holder = new BookHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_user_book, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.book_container);
            holder.cover = (ImageView) convertView.findViewById(R.id.book_cover);
            holder.tag = (ImageView) convertView.findViewById(R.id.book_tag);
            holder.titleView = (TextView) convertView.findViewById(R.id.book_title);
            convertView.setTag(holder);
        } else {
            holder = (BookHolder) convertView.getTag();
        }
        Book book = (Book) getItem(position);
        if (book != null) {
            holder.titleView.setText(book.nameCn);
            // The book is stored on the view under a keyed tag, so the one shared listener can
            // tell which row was tapped without a listener per row.
            holder.container.setOnClickListener(this);
            holder.container.setTag(R.id.book_container, book);

            ImageLoader.loadBitmap(context, holder.cover, book.coverUrl);
            // A price of exactly zero shows the free tag. Any other price hides the tag with GONE,
            // so it takes no space.
            if (book.price == 0) {
                holder.tag.setImageResource(R.drawable.status_free);
                holder.tag.setVisibility(View.VISIBLE);
            } else {
                holder.tag.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Only the container id is handled; any other view using this listener does nothing.
        switch (view.getId()) {
            case R.id.book_container:
                Book book = (Book) view.getTag(R.id.book_container);
                context.startActivity(BookDetailActivity.newIntent(context, book.id));
                break;
        }
    }

    private class BookHolder {
        private ImageView cover;
        private TextView titleView;
        private ImageView tag;
        private LinearLayout container;
    }

}

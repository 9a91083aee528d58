/*
 * Builds one titled row of up to three books inside a given container. The constructor inflates
 * the row layout, adds it to the container and wires a "more" button that reports the row's title
 * to an OnMoreClickListener. A null book list hides the whole row. Otherwise loadBooks copies the
 * first three books into a fresh list, hands that list to a BookListAdapter shown in a
 * three-column grid, and makes the grid and the row visible. A null listener hides the more
 * button, and clicks then do nothing.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.adapter.BookListAdapter;
import com.solvilix.reader.model.Book;

import java.util.ArrayList;
import java.util.List;
import rx.Observable;
import rx.functions.Action1;

public class BookRowView implements View.OnClickListener {

    private Button moreButton;
    private View rootView;
    private BookListAdapter adapter;
    private ForbidScrollGridView booksGrid;
    private OnMoreClickListener listener;
    private String title;

    public BookRowView(Context context, View container, List<Book> books, String title, OnMoreClickListener listener) {
        // Inflated with attachToRoot false so the container's layout params are used, then added
        // by hand; container must be a ViewGroup or both casts fail.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.layout_row_books, (ViewGroup) container, false);
        ((ViewGroup) container).addView(rootView);

        TextView titleView = (TextView) rootView.findViewById(R.id.row_books_title);
        moreButton = (Button) rootView.findViewById(R.id.row_books_more);
        booksGrid = (ForbidScrollGridView) rootView.findViewById(R.id.row_books);
        this.title = title;

        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);
        moreButton.setVisibility(View.GONE);
        // Three columns match the at most three books that loadBooks keeps.
        booksGrid.setNumColumns(3);
        // The grid stays hidden until loadBooks has filled the adapter.
        booksGrid.setVisibility(View.GONE);

        adapter = new BookListAdapter(context);
        booksGrid.setAdapter(adapter);

        this.listener = listener;
        if (this.listener == null) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
        if (books == null) {
            rootView.setVisibility(View.GONE);
        } else {
            loadBooks(books);
        }
    }

    private void loadBooks(List<Book> books) {
        final List<Book> loaded = new ArrayList<Book>();

        // Observable.from with no scheduler emits on the calling thread, so loaded is complete
        // before setBooks runs. With five books only the first three reach the adapter. An empty
        // list still shows the row with an empty grid.
        Observable.from(books).take(3).subscribe(new Action1<Book>() {
            @Override
            public void call(Book book) {
                addBook(book);
            }

            public void addBook(Book book) {
                loaded.add(book);
            }
        });
        adapter.setBooks(loaded);
        booksGrid.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            // The row's title is passed as the tag, so a shared listener tells rows apart by their
            // titles.
            this.listener.onMoreClick(title);
        }
    }

    public interface OnMoreClickListener {
        public void onMoreClick(String tag);
    }
}

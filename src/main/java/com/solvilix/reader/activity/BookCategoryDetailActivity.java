/*
 * Lists books from BookCategoryService for a tag, a grade or the latest list, chosen by the
 * intent's type extra. loadBooks is the single entry point: onCreate calls it for the first page,
 * the scroll listener calls it for each later page, and the failure indicator calls it after
 * resetting page to 1. Results collect in books, which showBooks hands to the adapter while
 * switching the indicator between content and empty. Both requests are bound to the activity's
 * lifecycle, so no callback runs after destroy.
 */
package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.cview.LoadMoreScrollListener;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.CategoryDetailAdapter;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.BookCategoryService;
import com.solvilix.reader.model.BookCategory;
import com.solvilix.reader.model.BookCategoryDetail;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The books of one tag or grade (optionally within category "1" extensive or "2" intensive),
 * paged as the list scrolls, or the latest books. A tap opens the book page.
 */
public class BookCategoryDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_VALUE = "value";
    private static final String EXTRA_CATEGORY = "category";
    private static final String TYPE_LATEST = "latest";

    private String type;
    private String value;
    private String category;
    /**
     * The next page to request, starting at 1. It is raised after each successful page, and a
     * value of 1 means the response replaces the list instead of extending it.
     */
    private int page = 1;

    private IndicatorWrapper indicator;
    private CategoryDetailAdapter adapter;
    private LoadMoreScrollListener scrollListener;
    /**
     * Shared by both load paths and passed whole to the adapter on every showBooks.
     */
    private List<BookCategoryDetail> books = new ArrayList<>();

    /**
     * @param type     "tag" or "grade"
     * @param value    the tag or grade
     * @param category "1", "2", or null for both
     */
    public static Intent createIntent(Context context, String type, String value, String category) {
        Intent intent = new Intent(context, BookCategoryDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_VALUE, value);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    /**
     * Carries no value or category, so those fields stay null in onCreate.
     */
    public static Intent createLatestBooksIntent(Context context) {
        Intent intent = new Intent(context, BookCategoryDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_LATEST);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_category_detail);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        value = getIntent().getStringExtra(EXTRA_VALUE);
        category = getIntent().getStringExtra(EXTRA_CATEGORY);
        // The latest list uses a fixed title; the other types show the tag or grade itself.
        if (TYPE_LATEST.equals(type)) {
            setTitle(R.string.library_latest);
        } else {
            setTitle(value);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper_category_detail);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                // A retry restarts from the first page, so the success path clears the list.
                page = 1;
                loadBooks();
            }
        });
        adapter = new CategoryDetailAdapter(this);
        ListView list = (ListView) findViewById(R.id.category_detail_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // onLoadMore requests the next page; each response then ends with setLoadComplete or
        // setNoMoreData on this listener.
        scrollListener = new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore() {
                loadBooks();
            }
        };
        list.setOnScrollListener(scrollListener);

        // The indicator covers the list until the first response arrives.
        indicator.showIndicator();
        loadBooks();
    }

    private void loadBooks() {
        // The latest books come in one response with no paging, so the list is replaced and
        // further loading is switched off.
        if (TYPE_LATEST.equals(type)) {
            BookCategoryService.getInstance(this)
                    .getLatestBooks()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<List<BookCategoryDetail>>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new SBRespHandler<List<BookCategoryDetail>>() {
                        @Override
                        public void onSuccess(List<BookCategoryDetail> data) {
                            books.clear();
                            books.addAll(data);
                            showBooks();
                            scrollListener.setNoMoreData();
                        }

                        @Override
                        public void onFailure(RespException error) {
                            indicator.showFailureIndicator();
                        }
                    });
            return;
        }
        BookCategoryService.getInstance(this)
                .getBookByType(type, value, page, category)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BookCategory>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<BookCategory>() {
                    @Override
                    public void onSuccess(BookCategory data) {
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            books.clear();
                        }
                        if (data.objects != null) {
                            books.addAll(data.objects);
                        }
                        page++;
                        showBooks();
                        // Stops paging once the collected count reaches the server's total. With
                        // total 25 and responses of 10, 10 and 5 objects, the third response
                        // brings books to 25 and turns loading off.
                        if (books.size() >= data.total) {
                            scrollListener.setNoMoreData();
                        } else {
                            scrollListener.setLoadComplete();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // A failed first page replaces the screen with the retry indicator. A
                        // failed later page keeps the books already shown and re-arms the scroll
                        // listener, and since page was not raised, the next scroll asks for the
                        // same page again.
                        if (page == 1) {
                            indicator.showFailureIndicator();
                        } else {
                            scrollListener.setLoadComplete();
                            // handleException gets the first chance at the error; only an error it
                            // leaves unhandled becomes a toast.
                            if (!handleException(error)) {
                                showToast(error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * An empty result shows the empty indicator instead of a blank list.
     */
    private void showBooks() {
        adapter.setDetails(books);
        if (books.isEmpty()) {
            indicator.showEmptyIndicator();
        } else {
            indicator.hideIndicator();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getDetail can return null for a position with no book, and that tap is ignored.
        BookCategoryDetail book = adapter.getDetail(position);
        if (book != null) {
            startActivity(BookDetailActivity.createIntent(this, book.id));
        }
    }
}

/*
 * Shows the books a search query returns, one page at a time. onCreate reads the query from the
 * intent, wires the list, the load-more scroll listener and the retry indicator, then calls search
 * for page 1. Each response appends to the books list, advances page and tells the scroll listener
 * whether more can be loaded; later scrolling calls search again for the next page. The page
 * counter and the books list are the state the success, failure and retry paths share.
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
import com.solvilix.reader.common.api.client.BookSearchService;
import com.solvilix.reader.model.BookCategory;
import com.solvilix.reader.model.BookCategoryDetail;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Books matching a search query, paged as the list scrolls. A tap opens the book page.
 */
public class BookSearchDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String EXTRA_QUERY = "query";

    private String query;
    /**
     * Next page to request, starting at 1. It advances only after a successful response, so a
     * failed load-more asks for the same page again on the next scroll.
     */
    private int page = 1;

    private IndicatorWrapper indicator;
    private CategoryDetailAdapter adapter;
    private LoadMoreScrollListener scrollListener;
    /**
     * Every book loaded so far across pages. It is cleared when page 1 answers, so a retry from
     * the failure indicator starts the list over.
     */
    private List<BookCategoryDetail> books = new ArrayList<>();

    public static Intent createIntent(Context context, String query) {
        Intent intent = new Intent(context, BookSearchDetailActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_category_detail);
        query = getIntent().getStringExtra(EXTRA_QUERY);
        setTitle(query);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper_category_detail);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                // Restarts from page 1, so the response clears the list instead of appending to
                // it.
                page = 1;
                search();
            }
        });
        adapter = new CategoryDetailAdapter(this);
        ListView list = (ListView) findViewById(R.id.category_detail_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        scrollListener = new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore() {
                search();
            }
        };
        list.setOnScrollListener(scrollListener);

        indicator.showIndicator();
        search();
    }

    private void search() {
        BookSearchService.getInstance(this)
                .searchBook(query, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BookCategory>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<BookCategory>() {
                    @Override
                    public void onSuccess(BookCategory data) {
                        // Page 1 replaces what was loaded and later pages append. A response whose
                        // objects are null adds nothing but still moves page forward.
                        if (page == 1) {
                            books.clear();
                        }
                        if (data.objects != null) {
                            books.addAll(data.objects);
                        }
                        page++;
                        adapter.setDetails(books);
                        if (books.isEmpty()) {
                            indicator.showEmptyIndicator();
                        } else {
                            indicator.hideIndicator();
                        }
                        // Example: with total 25, holding 20 books keeps load-more on; once 25 or
                        // more are held, the scroll listener is told there is no more data. A
                        // total of 0 with an empty list also ends loading.
                        if (books.size() >= data.total) {
                            scrollListener.setNoMoreData();
                        } else {
                            scrollListener.setLoadComplete();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // A failed first page replaces the screen with the failure indicator. A
                        // failed later page keeps the loaded books, marks the load as complete and
                        // shows the error unless handleException dealt with it.
                        if (page == 1) {
                            indicator.showFailureIndicator();
                        } else {
                            scrollListener.setLoadComplete();
                            if (!handleException(error)) {
                                showToast(error.getMessage());
                            }
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getDetail may return null for the position, in which case the tap does nothing.
        BookCategoryDetail book = adapter.getDetail(position);
        if (book != null) {
            startActivity(BookDetailActivity.createIntent(this, book.id));
        }
    }
}

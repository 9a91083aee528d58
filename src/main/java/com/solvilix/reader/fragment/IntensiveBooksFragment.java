/*
 * Shows rows of books grouped by grade. Loading is two chained requests: loadBooks fetches the
 * grade names for category "2", and on success loadGradeBooks joins them with commas and fetches a
 * book list per grade, which showGradeBooks turns into rows in booksContainer. An IndicatorWrapper
 * shows loading, failure or content, and a retry from the failure view restarts at loadBooks. Both
 * requests run on the io scheduler, deliver on the main thread and are dropped at the fragment's
 * DESTROY event.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.BookCategoryDetailActivity;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.common.api.client.BookCategoryService;
import com.solvilix.reader.model.GradeBookList;
import com.solvilix.reader.view.BookRowView;

import java.util.ArrayList;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle.android.FragmentEvent;

public class IntensiveBooksFragment extends ReaderFragment {

    private BaseActivity activity;

    /**
     * Holds the grade names from the first response, despite its name. loadGradeBooks reads it to
     * build the query.
     */
    private List<String> tags = new ArrayList<String>();

    private LinearLayout booksContainer;

    private IndicatorWrapper indicatorWrapper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intensive_reading_books, container, false);

        booksContainer = (LinearLayout) v.findViewById(R.id.grade_books_container);
        indicatorWrapper = (IndicatorWrapper) v.findViewById(R.id.indicator_wrapper_intensive_books);

        // A retry from the failure view repeats both requests, starting with the grade list.
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadBooks();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here so that activity and indicatorWrapper, set in onAttach and onCreateView,
        // are available.
        loadBooks();
    }

    private void loadBooks() {
        // The loading view stays until the second request succeeds or either request fails.
        showLoading();
        BookCategoryService.getInstance(activity)
                .getBookGradesByCategory("2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((JsonElement) o);
                    }

                    public void handleResponse(JsonElement result) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        // With a null result the second request is skipped and the loading view
                        // remains.
                        if (result != null) {
                            // The response is parsed into a list of strings that replaces the
                            // previous value.
                            tags = Model.createList(result, String.class);
                            loadGradeBooks();
                        }
                    }

                    @Override
                    public void onFailure(RespException e) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        showFailure();
                    }
                });
    }

    private void loadGradeBooks() {
        // Joins the grade names with commas. For example ["a","b"] builds "a,b," and the trailing
        // comma is then cut to give "a,b". An empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append(tag + ",");
        }
        if (sb.length() >= 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // The second argument 2 goes with the grade request, as 1 does in the tag-based screen.
        BookCategoryService.getInstance(getContext())
                .getGradeBookList(sb.toString(), 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler() {
                    @Override
                    public void onSuccess(Object o) {
                        handleGradeBooks((List<GradeBookList>) o);
                    }

                    public void handleGradeBooks(List<GradeBookList> bookLists) {
                        showGradeBooks(bookLists);
                        showContent();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        showFailure();
                    }
                });

    }

    private void showGradeBooks(List<GradeBookList> books) {
        // Each GradeBookList becomes one row appended to booksContainer in list order, without
        // clearing earlier rows.
        for (GradeBookList book : books) {

            BookRowView.OnMoreClickListener l = null;
            // Only grades with more than three books get a "more" handler. For example, total 4
            // gets one and total 3 passes null.
            if (book.total > 3) {
                l = new BookRowView.OnMoreClickListener() {
                    @Override
                    public void onMoreClick(String category) {

                        // Opens the detail screen filtered by "grade", using the clicked category
                        // and category id "2".
                        Intent i = BookCategoryDetailActivity.createIntent(activity,
                                "grade", category,
                                "2");
                        activity.startActivity(i);
                    }
                };
            }

            new BookRowView(activity, booksContainer, book.books, book.grade, l);
        }
    }

    /**
     * Each of the three indicator helpers does nothing if called before onCreateView has set
     * indicatorWrapper.
     */
    public void showLoading() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showLoadingView();
        }
    }

    private void showFailure() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showFailureView();
        }
    }

    private void showContent() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showContentView();
        }
    }
}

/*
 * Shows two grids of book categories, topics and grades, fetched from BookCategoryService, and
 * opens BookCategoryDetailActivity for a tapped entry. onActivityCreated starts loadTopics, which
 * shows the loading indicator. A successful topic response is sorted and shown, and only then does
 * loadGrades run; its success hides the indicator. A failure in either request shows the failure
 * indicator, and tapping it reruns loadTopics, so both lists are fetched again. The click
 * listeners read topicList and gradeList by position, so those fields must stay the same lists the
 * adapters were given.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.BookCategoryDetailActivity;
import com.solvilix.reader.adapter.CategoryAdapter;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.common.api.client.BookCategoryService;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookCategoryFragment extends ReaderFragment {
    private IndicatorWrapper indicator;
    private CategoryAdapter topicAdapter, gradeAdapter;

    /**
     * Each successful response replaces these lists rather than refilling them. The same instance
     * is handed to the adapter, so a grid position indexes the matching string here.
     */
    private List<String> topicList = new ArrayList<>(), gradeList = new ArrayList<>();

    private BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_book_category, container, false);
        indicator = (IndicatorWrapper) fragmentView.findViewById(R.id.book_category_indicator);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadTopics();
            }
        });
        GridView topicGrid = (GridView) fragmentView.findViewById(R.id.book_category_topic);
        GridView gradeGrid = (GridView) fragmentView.findViewById(R.id.book_category_grade);
        topicAdapter = new CategoryAdapter(getContext(), 1);
        topicGrid.setAdapter(topicAdapter);
        gradeAdapter = new CategoryAdapter(getContext(), 0);
        gradeGrid.setAdapter(gradeAdapter);
        topicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The string after the context tells the detail screen which kind of value it
                // gets: "tag" for topics here, "grade" in the grade listener below.
                Intent intent = BookCategoryDetailActivity.createIntent(getContext(), "tag", topicList.get(position), null);
                startActivity(intent);
            }
        });
        gradeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = BookCategoryDetailActivity.createIntent(getContext(), "grade", gradeList.get(position), null);
                startActivity(intent);
            }
        });
        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for loadGrades, which passes it to BookCategoryService.getInstance as the context.
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTopics();
    }

    private void loadTopics() {
        showLoading();
        BookCategoryService.getInstance(getContext())
                .getBookTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        handleTopics(data);
                    }

                    public void handleTopics(JsonElement data) {
                        // isAlive skips the update when the fragment has gone away while the
                        // request ran. A null body leaves the grids and indicator as they were,
                        // and grades are not requested.
                        if (isAlive() && data != null) {
                            topicList = Model.createList(data, String.class);
                            sortTopics();
                            topicAdapter.setItems(topicList);
                            // Grades are chained after topics rather than requested in parallel,
                            // so the indicator is hidden only once both have arrived.
                            loadGrades();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (isAlive()) {
                            showError();
                        }
                    }
                });
    }

    private void loadGrades() {
        BookCategoryService.getInstance(activity)
                .getBookGrades()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        handleGrades(data);
                    }

                    public void handleGrades(JsonElement data) {
                        // Unlike topics, a null grade body still hides the indicator, since this
                        // is the last step of the chain.
                        if (isAlive()) {
                            if (data != null) {
                                gradeList = Model.createList(data, String.class);
                                gradeAdapter.setItems(gradeList);
                            }
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (isAlive()) {
                            showError();
                        }
                    }
                });
    }

    /**
     * Orders topics by string length, shortest first. For example, ["history", "art", "music"]
     * becomes ["art", "music", "history"] (lengths 3, 5, 7). Collections.sort is stable, so topics
     * of equal length keep the server's order.
     */
    private void sortTopics() {
        if (topicList != null && !topicList.isEmpty()) {
            Collections.sort(topicList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByLength((String) lhs, (String) rhs);
                }

                public int compareByLength(String lhs, String rhs) {
                    return lhs.length() - rhs.length();
                }
            });
        }
    }

    /**
     * These indicator helpers check for null because indicator is set only once onCreateView has
     * run.
     */
    public void showLoading() {
        if (indicator != null) {
            indicator.showIndicator();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailureIndicator();
        }
    }

    public void hideLoading() {
        if (indicator != null) {
            indicator.hideIndicator();
        }
    }
}

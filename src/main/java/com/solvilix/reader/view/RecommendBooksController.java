/*
 * Shows up to three recommended books in a grid inside a given container, with a loading and
 * failure indicator around it. attach inflates the layout, adds it to the container, sets up the
 * grid and adapter, and calls the subclass's loadBooks. A retry from the failure indicator calls
 * loadBooks again. Subclasses report back through showLoading, showBooks or showError, and attach
 * must run first because those methods use the views and adapter it creates.
 */
package com.solvilix.reader.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.BookRecommendAdapter;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.model.BookRecommend;

import java.util.ArrayList;
import java.util.List;

public abstract class RecommendBooksController {

  private Activity activity;
  private IndicatorWrapper indicator;
  private View rootView;
  private GridView booksGrid;
  private BookRecommendAdapter adapter;

  public void attach(BaseActivity activity, View container) {
    this.activity = activity;

    // Inflated without attaching so that the container's layout params apply, then added
    // explicitly.
    rootView = LayoutInflater.from(activity).inflate(R.layout.layout_recommend_books, (ViewGroup) container,
        false);
    ((ViewGroup) container).addView(rootView);

    indicator = (IndicatorWrapper) rootView.findViewById(R.id.indicator_wrapper_recommend_books);
    indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
      @Override
      public void onHandleFailure() {
        loadBooks();
      }
    });

    booksGrid = (GridView) rootView.findViewById(R.id.recommend_books);
    booksGrid.setNumColumns(3);
    // The grid stays hidden until showBooks delivers data.
    booksGrid.setVisibility(View.GONE);
    adapter = new BookRecommendAdapter(activity);
    booksGrid.setAdapter(adapter);

    loadBooks();
  }

  public abstract void loadBooks();

  public void showBooks(List<BookRecommend> books) {
    List<BookRecommend> list = new ArrayList<>();
    // Keeps only the first three books to fill the three-column grid. An empty list still makes
    // the grid and root visible.
    for (int i = 0; i < 3 && i < books.size(); i++) {
      list.add(books.get(i));
    }
    adapter.setBooks(list);
    booksGrid.setVisibility(View.VISIBLE);
    rootView.setVisibility(View.VISIBLE);
    hideIndicator();
  }

  public void showLoading() {
    // Indicator calls are skipped before attach and once the activity is finishing.
    if (isActivityAlive() && indicator != null) {
      indicator.showIndicator();
    }
  }

  public void showError() {
    if (isActivityAlive() && indicator != null) {
      indicator.showFailure();
    }
  }

  private void hideIndicator() {
    if (isActivityAlive() && indicator != null) {
      indicator.hideIndicator();
    }
  }

  private boolean isActivityAlive() {
    return activity != null && !activity.isFinishing();
  }
}

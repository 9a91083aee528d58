/*
 * Adds a search view over the activity's content area; submitting a query opens the book search
 * detail screen with that query and hides the view. attachTo, dismiss and isShowing pass straight
 * through to that view and do nothing, or report false, when it is absent.
 */
package com.solvilix.reader.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.biz.misc.cview.SolvilixSearchView;
import com.solvilix.reader.activity.BookSearchDetailActivity;
import com.solvilix.reader.common.BaseActivity;

public class BookSearchController {

    private BaseActivity activity;
    private SolvilixSearchView searchView;

    public BookSearchController(BaseActivity activity) {
        this.activity = activity;

        // Adding to android.R.id.content places the view above the activity's own layout; each
        // controller instance adds a view of its own.
        ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        searchView = new SolvilixSearchView(activity);
        searchView.setInputHint("请输入书名或者作者名");
        decorView.addView(searchView);

        searchView.setOnQueryTextListener(new SolvilixSearchView.OnQueryTextListener() {
            @Override
            public boolean onClose() {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = BookSearchDetailActivity.createIntent(BookSearchController.this.activity, query);
                BookSearchController.this.activity.startActivity(intent);
                BookSearchController.this.dismiss();
                // Returns true once the detail screen is started and the view hidden; the other
                // two callbacks return false and take no action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    public void attachTo(View view) {
        if (searchView != null) {
            searchView.show(view);
        }
    }

    public void dismiss() {
        if (searchView != null) {
            searchView.hide();
        }
    }

    public boolean isShowing() {
        return searchView != null ? searchView.isShowing() : false;
    }
}

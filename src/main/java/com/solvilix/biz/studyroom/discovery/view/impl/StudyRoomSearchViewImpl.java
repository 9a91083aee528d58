/*
 * Runs the study-room search page: a keyword box inflated for the toolbar, two tabs, and a
 * container for each of the post and user lists. Pressing the keyboard's search action or the go
 * button sends the box's text to the model. Choosing a tab first tells the model the tab's
 * position as the mode, then searches again with the same text. showPostTab and showUserTab only
 * switch which container is visible. Each list gets its own empty view to show when nothing
 * matched.
 */
package com.solvilix.biz.studyroom.discovery.view.impl;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.studyroom.discovery.presenter.view.SearchPageView;
import com.solvilix.biz.studyroom.discovery.view.SearchView;

/**
 * Study-room search: the keyword box (in the toolbar), the post and user tabs with their lists, and
 * a line each list shows when nothing matched. The search key or button sends the keyword; a tab
 * selects what is searched (0 posts, 1 users).
 */
public class StudyRoomSearchViewImpl extends SBMvpView<SearchPageView> implements SearchView {

    private final Activity activity;
    private final ViewGroup postContainer;
    private final ViewGroup userContainer;
    private final TabLayout tabLayout;
    private final View searchBox;
    private final EditText keywordView;
    private final View postEmptyView;
    private final View userEmptyView;

    public StudyRoomSearchViewImpl(Activity activity) {
        super(activity);
        this.activity = activity;
        postContainer = (ViewGroup) activity.findViewById(R.id.layout_studyroom_search_posts);
        userContainer = (ViewGroup) activity.findViewById(R.id.layout_studyroom_search_users);
        tabLayout = (TabLayout) activity.findViewById(R.id.tabs_studyroom_search);
        // Tab order sets the mode numbers the model receives: position 0 is posts, position 1 is
        // users.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.biz_text_studyroom_search_posts));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.biz_text_studyroom_search_users));
        // Registered after both tabs exist, so the selection TabLayout makes when the first tab is
        // added never reaches this listener while keywordView is still unassigned.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (getModel() != null) {
                    // The mode is set before searching so the repeated search goes to the tab just
                    // chosen. Reselecting the current tab does nothing.
                    getModel().setMode(tab.getPosition());
                    getModel().search(keywordView.getText().toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        searchBox = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_search_box, null);
        keywordView = (EditText) searchBox.findViewById(R.id.et_studyroom_search_keyword);
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchBox.findViewById(R.id.tv_studyroom_search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Inflated twice, since one view can have only one parent and each list needs its own
        // empty view.
        postEmptyView = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_search_empty, null);
        userEmptyView = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_search_empty, null);
    }

    /**
     * Sends the text as typed, without trimming, and does nothing if no model is attached yet.
     */
    private void search() {
        if (getModel() != null) {
            getModel().search(keywordView.getText().toString());
        }
    }

    /**
     * The keyword box goes into the toolbar.
     */
    public void setToolbar(Toolbar toolbar) {
        // The box is not on screen until this runs; it fills the toolbar's width.
        toolbar.addView(searchBox, new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setPostListView(View postListView) {
        postContainer.addView(postListView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setUserListView(View userListView) {
        userContainer.addView(userListView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getPostEmptyView() {
        return postEmptyView;
    }

    @Override
    public View getUserEmptyView() {
        return userEmptyView;
    }

    @Override
    public void showPostTab() {
        // Only visibility changes here; the selected tab is not touched.
        postContainer.setVisibility(View.VISIBLE);
        userContainer.setVisibility(View.GONE);
    }

    @Override
    public void showUserTab() {
        postContainer.setVisibility(View.GONE);
        userContainer.setVisibility(View.VISIBLE);
    }
}

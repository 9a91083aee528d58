package com.solvilix.biz.studyroom.discovery.view;

import android.view.View;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.discovery.presenter.view.SearchPageView;

/**
 * Study-room search: a post tab and a user tab, each with its list and its empty view.
 */
public interface SearchView extends SBMvpViewContract<SearchPageView> {

    void setPostListView(View postListView);

    void setUserListView(View userListView);

    View getPostEmptyView();

    View getUserEmptyView();

    void showPostTab();

    void showUserTab();
}

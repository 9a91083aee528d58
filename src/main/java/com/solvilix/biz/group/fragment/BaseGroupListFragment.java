/*
 * Base for paged group lists. It inflates a list with a load-more footer and asks the subclass for
 * data once the activity exists, and again whenever the scroll listener wants more. Subclasses
 * implement loadData and report back through appendGroups or onLoadError. Those calls drive the
 * footer through the LoadMoreScrollListener callbacks, and a tapped group is opened through
 * GroupNavigator.
 */
package com.solvilix.biz.group.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvilix.R;
import com.solvilix.base.android.BaseActivity;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.cview.LoadMoreScrollListener;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.group.GroupNavigator;
import com.solvilix.biz.group.adapter.GroupListAdapter;

import java.util.List;

public abstract class BaseGroupListFragment extends BizBase implements GroupListAdapter
        .OnGroupClickListener {

    private ListView listView;
    private View loadMoreView;
    private GroupListAdapter adapter;
    private LoadMoreScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.biz_fragment_group_list, container,
                false);
        // Inflated without a parent so the same footer view can be added to and removed from the
        // list repeatedly.
        loadMoreView = inflater.inflate(R.layout.biz_common_item_load_more, null);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new GroupListAdapter(getActivity(), this, getGroupListType());
        scrollListener = new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore() {
                showLoadMore();
                loadData();
            }

            @Override
            protected void onLoadFinished() {
                hideLoadMore();
            }

            @Override
            protected void onNoMoreData() {
                hideLoadMore();
            }

            @Override
            protected void onLoadStopped() {
                hideLoadMore();
            }
        };
        // The footer is attached from the start, so it shows during the first load.
        listView.addFooterView(loadMoreView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    public abstract int getGroupListType();

    public abstract void loadData();

    /**
     * When hasMore is true, the listener is marked as having no more data. When it is false, only
     * the current load is finished, so later scrolls can load again. Results that arrive after the
     * activity is gone are ignored.
     */
    public void appendGroups(List<Group> groupList, boolean hasMore) {
        if (isActivityAlive()) {
            adapter.addGroups(groupList);
            if (hasMore) {
                scrollListener.markNoMoreData();
            } else {
                scrollListener.finishLoading();
            }
        }
    }

    /**
     * Ending the current load lets a later scroll try again.
     */
    public void onLoadError() {
        if (isActivityAlive()) {
            scrollListener.finishLoading();
        }
    }

    @Override
    public void onGroupClick(long groupId) {
        GroupNavigator.openTeam((BaseActivity) getActivity(), groupId);
    }

    private void showLoadMore() {
        // The footer count check keeps at most one footer attached.
        if (listView != null && loadMoreView != null &&
                listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(loadMoreView);
        }
    }

    private void hideLoadMore() {
        if (listView != null && loadMoreView != null &&
                listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(loadMoreView);
        }
    }
}

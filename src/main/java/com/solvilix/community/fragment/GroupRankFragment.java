/*
 * Shows a paged ranking of groups and opens a group's page when one of its rows is tapped.
 * onCreateView builds the adapter, the click and endless-scroll listeners and the footer, and
 * hands them to the base list fragment. onActivityCreated starts a refresh. Both onRefresh and the
 * scroll listener's scrollAction reach renderGroup, which requests the next page and fills the
 * shared groups list that the click listener also reads. The fields page, total and curCnt hold
 * the paging state between requests, and onRefresh resets them.
 */
package com.solvilix.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.adapter.GroupRankAdapter;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.Group;
import com.solvilix.community.model.GroupRank;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class GroupRankFragment extends CommunityListBaseFragment {

    private GroupRankAdapter mGroupRankAdapter;
    private GroupItemClickListenter mItemClickListener;
    private EndlessScrollListener mItemScrollListener;
    private View mFooterView;
    /**
     * Last page number requested; 0 means nothing has been requested yet, so the next request asks
     * for page 1.
     */
    private int page = 0;
    /**
     * Item count the server reported for the whole ranking; 0 means it is not known yet.
     */
    private long total = 0;
    private long curCnt = 0;
    private List<Group> groups = new ArrayList<Group>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGroupRankAdapter = new GroupRankAdapter(getActivity());
        mItemClickListener = new GroupItemClickListenter();
        mItemScrollListener = new EndlessScrollListener() {
            @Override
            protected void scrollAction() {
                showFooterView();
                renderGroup();
            }

            @Override
            protected void finishAction() {
                hideFooterView();
            }

            @Override
            protected void overAction() {
                hideFooterView();
            }

            @Override
            protected void resetAction() {
                hideFooterView();
            }
        };
        // Inflated with no parent so it can be attached to the list as a footer view.
        mFooterView = inflater.inflate(R.layout.item_load_more, null);
        setListItemClickListener(mItemClickListener);
        setListScrollListener(mItemScrollListener);
        setFooterView(mFooterView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startRefreshing();
    }

    private void renderGroup() {
        // While total is still 0 a request is always made. For example, with total 45 and curCnt
        // 45 no request is sent and the listener is told paging is over.
        if (total != 0 && curCnt >= total) {
            mItemScrollListener.over();
        } else {
            // page is bumped before the request and captured in a final copy, so the callback
            // knows which page this response answers even if page changes meanwhile.
            final int requestPage = ++page;
            mClient.groupRank(getActivity(), requestPage, new ModelResponseHandler<GroupRank>(GroupRank.class) {
                @Override
                public void onSuccess(int status, GroupRank model) {
                    // Only a first-page response clears the list. A refresh therefore replaces the
                    // old rows, while later pages append to them.
                    if (requestPage == 1) {
                        groups.clear();
                    }

                    total = model.total;

                    // curCnt sums the sizes of all pages received and is compared with total on
                    // the next call.
                    curCnt += model.teams.size();

                    groups.addAll(model.teams);

                    mGroupRankAdapter.setData(groups);
                    mItemScrollListener.finish();
                    setRefreshFinished(true);
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    // Undoes the increment so the next scroll retries the same page number.
                    page--;
                    handleCommonException(e);
                    mItemScrollListener.finish();
                    setRefreshFinished(true);
                }
            });
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.community_fragment_group_rank;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return mGroupRankAdapter;
    }

    @Override
    protected void onRefresh(View view) {
        // With page at 0 the next request is for page 1, whose response clears the old rows.
        page = 0;
        total = 0;
        curCnt = 0;
        mItemScrollListener.reset();
        renderGroup();
    }

    private class GroupItemClickListenter implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Group group = null;
            // A tap on a position past the loaded groups is ignored. The footer row, whose
            // position equals groups.size(), is one such tap.
            if (groups != null && position < groups.size()) {
                group = groups.get(position);
            }
            if (group != null) {
                GroupRouteController.route(getBaseActivity(), group.id);
            }
        }
    }
}

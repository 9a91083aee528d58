/*
 * Shows one page-loaded list of a user's check-ins, whose type and user id come from the arguments
 * set in newInstance. The first page is requested once the activity is created. Each further page
 * is requested when the endless scroll listener fires, with the load-more footer shown meanwhile.
 * One shared response handler appends pages to mCheckinList and calls over() on an empty page or
 * failure. For the favourite and comment types it shows an empty-state footer while the list has
 * no items. Tapping a row opens the detail screen for a result, and a favour or comment result
 * clears the list and reloads from the first page.
 */
package com.solvilix.community.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.R;
import com.solvilix.community.model.CheckinList;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.APIClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class CheckinListFragment extends BaseFragment<APIClient> implements AdapterView.OnItemClickListener {
    private ListView mCheckinListView;
    private CheckinItemAdapter mCheckinListAdapter;
    /**
     * Accumulates every page loaded so far; the adapter is handed this same list after each
     * change.
     */
    private List<CheckinList> mCheckinList  = new ArrayList<CheckinList>();
    private EndlessScrollListener mItemScrollListener;
    public static final int CHECKIN_LIST_TYPE_COMMON   = 1;    //发出的打卡
    public static final int CHECKIN_LIST_TYPE_FAVOURITE   = 2;    //已被喜欢的打卡
    public static final int CHECKIN_LIST_TYPE_COMMENT   = 3;    //已被评论的打卡

    private View mCheckinListFooterView;
    /**
     * Last page requested. It is pre-incremented before each request, so the first request asks
     * for page 1.
     */
    private int page = 0;

    private View mEmptyCommentLayout;
    private View mEmptyFavorLayout;
    private long mCheckinUserId;

    public static CheckinListFragment newInstance(int type, long userId) {
        CheckinListFragment fragment = new CheckinListFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("userId", userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.community_fragment_checkin_list, null);
        // -1 if the argument is missing, which makes renderCheckinList send nothing.
        mCheckinUserId   = getArguments().getLong("userId", -1L);
        mCheckinListView        = (ListView)rootView.findViewById(R.id.checkin_list);
        mCheckinListAdapter     = new CheckinItemAdapter(getActivity(), getCheckinListType());
        mCheckinListFooterView  = inflater.inflate(R.layout.item_load_more, null);
        mEmptyCommentLayout     = inflater.inflate(R.layout.community_item_checkin_list_no_comment, null);
        mEmptyFavorLayout       = inflater.inflate(R.layout.community_item_checkin_list_no_favor, null);

        // Hooks that tie the scroll listener to the footer: scrollAction shows it and asks for the
        // next page, finishAction and overAction hide it, and resetAction shows it again.
        mItemScrollListener     = new EndlessScrollListener() {
            @Override
            protected void scrollAction() {
                showFooterView();
                renderCheckinList();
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
                showFooterView();
            }
        };

        // The footer is added before setAdapter; on older platform versions a ListView accepts
        // footers only before its adapter is set.
        mCheckinListView.addFooterView(mCheckinListFooterView);
        mCheckinListView.setOnItemClickListener(this);
        mCheckinListView.setOnScrollListener(mItemScrollListener);
        mCheckinListView.setAdapter(mCheckinListAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the first page once the view and the activity both exist.
        renderCheckinList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // reload the list when the detail screen reports a change
        if (requestCode == CheckinDetailActivity.REQUEST_CODE_CHECKIN_DETAIL
                && (resultCode == CheckinDetailActivity.RESULT_CODE_CHECKIN_DETAIL_ADD_FAVOR
                    || resultCode == CheckinDetailActivity.RESULT_CODE_CHECKIN_DETAIL_ADD_COMMENT)) {
            // Resets page, items and the scroll listener together, so the next request asks for
            // page 1 into an empty list.
            page = 0;
            mCheckinList.clear();
            mItemScrollListener.reset();
            mCheckinListAdapter.setCheckinList(mCheckinList);
            showFooterView();
            renderCheckinList();
        }
    }

    ModelResponseHandler<CheckinList> responseHandler  = new ModelResponseHandler<CheckinList>(CheckinList.class) {
        @Override
        public void onSuccess(int status, List<CheckinList> data) {
            // A non-empty page is appended and the adapter re-bound. A null or empty page calls
            // over() instead.
            if(data != null && data.size() > 0) {
                mCheckinList.addAll(data);
                mCheckinListAdapter.setCheckinList(mCheckinList);
            } else {
                mItemScrollListener.over();
            }

            // finish() is called after every successful response, whether the page was empty or
            // not.
            mItemScrollListener.finish();

            // With no items at all, the favourite and comment lists show their empty-state footer,
            // while the common list shows nothing. Once items exist, that footer is removed again.
            if (mCheckinList.size() == 0) {
                switch (getCheckinListType()) {
                    case CHECKIN_LIST_TYPE_FAVOURITE:
                        mCheckinListView.addFooterView(mEmptyFavorLayout);
                        break;
                    case CHECKIN_LIST_TYPE_COMMENT:
                        mCheckinListView.addFooterView(mEmptyCommentLayout);
                        break;
                }
            } else {
                switch (getCheckinListType()) {
                    case CHECKIN_LIST_TYPE_FAVOURITE:
                        mCheckinListView.removeFooterView(mEmptyFavorLayout);
                        break;
                    case CHECKIN_LIST_TYPE_COMMENT:
                        mCheckinListView.removeFooterView(mEmptyCommentLayout);
                        break;
                }
            }
        }

        @Override
        public void onFailure(ModelResponseException e, JsonElement errorResponse) {
            if (!handleCommonException(e)) {
                showToast(e.getMessage());
            }
            // A failed page calls over() just as an empty page does. The error is shown as a toast
            // unless the common handler consumed it.
            mItemScrollListener.over();
            mItemScrollListener.finish();
        }
    };

    private void renderCheckinList() {
        // Page is pre-incremented inside each branch, so it advances only when a request is sent
        // for a known type.
        if(mCheckinUserId != -1) {
            switch (getCheckinListType()) {
                case CHECKIN_LIST_TYPE_COMMON:
                    mClient.checkinList(getActivity(), mCheckinUserId, ++page, responseHandler);
                    break;
                case CHECKIN_LIST_TYPE_FAVOURITE:
                    mClient.checkinFavorList(getActivity(), mCheckinUserId, ++page, responseHandler);
                    break;
                case CHECKIN_LIST_TYPE_COMMENT:
                    mClient.checkinCommentList(getActivity(), mCheckinUserId, ++page, responseHandler);
                    break;
            }
        }
    }

    private int getCheckinListType() {
        return getArguments().getInt("type", CHECKIN_LIST_TYPE_COMMON);
    }

    private void hideFooterView() {
        // Removes the load-more footer only when the list reports at least one footer.
        if(mCheckinListView.getFooterViewsCount() > 0 && mCheckinListFooterView != null) {
            mCheckinListView.removeFooterView(mCheckinListFooterView);
        }
    }

    private void showFooterView() {
        // Adds the load-more footer only when the list has no footers at all.
        if(mCheckinListView.getFooterViewsCount() < 1 && mCheckinListFooterView != null) {
            mCheckinListView.addFooterView(mCheckinListFooterView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Footers are list rows too, so clicks on the empty-state or load-more views are ignored.
        if (view == mEmptyCommentLayout
                || view == mEmptyFavorLayout
                || view == mCheckinListFooterView) {
            return;
        }
        // Position indexes mCheckinList directly, which holds because the list has no header
        // views. Started through the activity, so the result reaches CheckinListActivity, which
        // forwards it back here.
        getActivity().startActivityForResult(CheckinDetailActivity.createIntent(getActivity(),
                mCheckinList.get(position).user.id,
                mCheckinList.get(position).id),
                CheckinDetailActivity.REQUEST_CODE_CHECKIN_DETAIL);
    }
}

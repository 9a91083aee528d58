/*
 * Base class for fragments that show a list of threads with a load-more footer. onCreateView
 * inflates a fixed layout, adds the footer, attaches the subclass's adapter from getAdapter, and
 * installs one shared scroll listener and one shared click listener. The scroll listener shows the
 * footer and calls the scrollingAction hook when more rows are wanted, and hides the footer on
 * finish, over or reset. It also records the scrolling state in mScrollState and passes it to the
 * optional onFragmentScrollState callback. Clicks open the topic stored in the row's
 * SubTopicAdapter.TopicViewHolder tag.
 */
package com.solvilix.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solvilix.app.BaseFragment;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.community.adapter.SubTopicAdapter;
import com.solvilix.helper.EndlessScrollListener;

public abstract class ThreadBaseFragment extends BaseFragment<CommunityClient> {

    public interface onFragmentScrollState {
        public void onState();
    }

    public void setonFragmentScrollState(onFragmentScrollState fragmentScrollState) {
        this.mFragmentScrollState = fragmentScrollState;
    }

    protected Fragment mParentFragment;
    /**
     * Optional and may stay null; notified on every change of scrolling state.
     */
    protected onFragmentScrollState mFragmentScrollState;

    protected ListView mListView;
    protected FrameLayout mContainerNoRecord;
    //ListView加载框
    private View mFooterView;
    //ListView滚动的时候，不加载其他无关的ui
    protected boolean mScrollState = false;

    private View rootView;

    protected EndlessScrollListener mScrollListener = new EndlessScrollListener() {
        @Override
        protected void scrollAction() {
            showFooterView();
            scrollingAction();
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

        @Override
        protected void scrollState(boolean onScrolling) {
            // mScrollState is updated before the callback runs, so the callback can read the new
            // value through getScrollState().
            mScrollState = onScrolling;
            if (mFragmentScrollState != null) {
                mFragmentScrollState.onState();
            }
        }
    };

    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows must carry a TopicViewHolder tag. A view with no tag, such as the footer, or a
            // holder without data is ignored, while a tag of another type would throw
            // ClassCastException.
            SubTopicAdapter.TopicViewHolder viewHolder = (SubTopicAdapter.TopicViewHolder) view.getTag();
            if (viewHolder == null || viewHolder.topicData == null) return;
            String title = viewHolder.topicData.forum.title;
            Intent intent = TopicDetailActivity.createIntent(getActivity(), viewHolder.topicData.id, title);
            ThreadBaseFragment.this.startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.community_fragment_group_thread, container, false);
        mContainerNoRecord = (FrameLayout) rootView.findViewById(R.id.img_no_record);
        mListView = (ListView) rootView.findViewById(R.id.list);
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.item_load_more, null);

        // The footer is added before setAdapter because older Android versions do not allow adding
        // a footer after the adapter is set.
        mListView.addFooterView(mFooterView);
        // If getAdapter returns null at this point, the list is left without an adapter.
        if (getAdapter() != null) {
            mListView.setAdapter(getAdapter());
        }
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setOnScrollListener(mScrollListener);
        return rootView;
    }

    public void showFooterView() {
        if (mListView != null && mFooterView != null){
            // The count guard keeps the footer from being added twice; both footer helpers do
            // nothing before onCreateView has run.
            if (mListView.getFooterViewsCount() < 1) {
                mListView.addFooterView(mFooterView);
            }
        }
    }

    public void hideFooterView() {
        if (mListView != null && mFooterView != null){
            if (mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(mFooterView);
            }
        }
    }

    //移除条目点击监听器
    protected void removeAllListViewListener() {
        // Needs onCreateView to have run, since mListView is null before that; only the item-click
        // listener is removed, and scrolling keeps working.
        mListView.setOnItemClickListener(null);
    }

    public abstract BaseAdapter getAdapter();

    /**
     * Hook for subclasses, called from scrollAction right after the footer is shown; the default
     * does nothing.
     */
    protected void scrollingAction() {
        //在ListView滚动状态下的行为，比如只滚动即可，不需要做其他的
    }

    public int getListViewChildCount() {
        // Counts only the row views currently laid out on screen, not the adapter's items, and
        // needs onCreateView to have run.
        return mListView.getChildCount();
    }

    public boolean getScrollState() {
        return mScrollState;
    }
}

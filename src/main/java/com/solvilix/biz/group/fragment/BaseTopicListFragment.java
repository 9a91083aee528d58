/*
 * Base for group topic lists. It shows loaded topics or an empty placeholder, loads more pages
 * through a LoadMoreScrollListener, and reports long scrolls to an optional TopicListListener.
 * Subclasses implement loadData and send results through appendTopics or showLoadError, while
 * addTopic places one new topic after the sticky ones. The fragment owns the topics list and hands
 * it to the adapter after each change.
 */
package com.solvilix.biz.group.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.solvilix.R;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.cview.LoadMoreScrollListener;
import com.solvilix.biz.common.cview.SolvilixListView;
import com.solvilix.biz.common.model.TopicThread;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.biz.forum.adapter.TopicListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTopicListFragment extends BizBase {

    /**
     * Receives a call once scrolling in one direction has added up past the threshold, rather than
     * on every scroll event.
     */
    public interface TopicListListener {
        void onScrollUp();

        void onScrollDown();
    }

    private TopicListAdapter adapter;
    /**
     * All topics loaded so far, in display order. Item clicks index directly into this list.
     */
    private List<TopicThread> topics = new ArrayList<TopicThread>();

    private LinearLayout emptyContainer;
    private SolvilixListView listView;
    private View loadMoreView;

    private TopicListListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.biz_fragment_group_topic, container,
                false);
        adapter = new TopicListAdapter(getActivity());

        emptyContainer = (LinearLayout) v.findViewById(R.id.no_record_container);
        listView = (SolvilixListView) v.findViewById(R.id.list);

        loadMoreView = LayoutInflater.from(getActivity()).inflate(
                R.layout.biz_common_item_load_more, null);
        listView.addFooterView(loadMoreView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnScrollChangedListener(new SolvilixListView.OnScrollChangedListener() {

            // Thresholds are in the same units as deltaY.
            private static final int UP_LIMIT = 350;
            private static final int DOWN_LIMIT = 350;
            private int scrollDownDistance = 0; // 向下距离
            private int scrollUpDistance = 0; // 向上距离

            @Override
            public void onScrollChanged(View view, int scrollY, int deltaY) {
                // A positive deltaY adds to the down total, and zero or a negative value adds to
                // the up total, which only grows more negative. Neither total resets when the
                // direction changes. For example, deltas of -200 then -160 reach -360, which fires
                // onScrollUp.
                if (deltaY > 0) { // Scroll down
                    scrollDownDistance += deltaY;
                } else {
                    scrollUpDistance += deltaY;
                }

                if (scrollUpDistance <= -UP_LIMIT) {
                    if (listener != null) {
                        listener.onScrollUp();
                    }
                    // Both totals reset after either event fires, so the next event needs the full
                    // distance again.
                    resetDistances();
                }
                if (scrollDownDistance >= DOWN_LIMIT) {
                    if (listener != null) {
                        listener.onScrollDown();
                    }
                    resetDistances();
                }
            }

            private void resetDistances() {
                scrollUpDistance = 0;
                scrollDownDistance = 0;
            }

        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    public abstract void loadData();

    public void setListener(TopicListListener listener) {
        this.listener = listener;
    }

    /**
     * A non-empty page is appended and replaces the placeholder. When hasMore is true, the
     * listener stops loading, and if nothing was ever loaded the placeholder is shown. When it is
     * false, only the current load is finished.
     */
    public void appendTopics(List<TopicThread> topicList, boolean hasMore) {
        if (isActivityAlive()) {
            if (!topicList.isEmpty()) {
                topics.addAll(topicList);
                adapter.setTopics(topics);
                emptyContainer.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            if (hasMore) {
                scrollListener.markNoMoreData();
                if (topics.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                }
            } else {
                scrollListener.finishLoading();
            }
        }
    }

    /**
     * Unlike appendTopics, this is not guarded by isActivityAlive, so the views must already
     * exist.
     */
    public void addTopic(TopicThread topic) {
        if (!topics.isEmpty()) {
            boolean inserted = false;
            // Inserts before the first non-sticky topic. For [sticky, sticky, normal], the new
            // topic goes to index 2.
            for (int i = 0; i < topics.size(); i++) {
                if (!topics.get(i).sticky) {
                    topics.add(i, topic);
                    inserted = true;
                    break;
                }
            }
            // Only sticky topics so far: the new one goes after them
            if (!inserted) {
                topics.add(topic);
            }
        } else {
            topics.add(topic);
        }
        listView.setVisibility(View.VISIBLE);
        adapter.setTopics(topics);
        emptyContainer.setVisibility(View.GONE);
    }


    /**
     * Ending the current load lets the next scroll retry.
     */
    public void showLoadError() {
        if (isActivityAlive()) {
            scrollListener.finishLoading();
        }
    }

    private void showLoadMore() {
        if (listView != null && loadMoreView != null &&
                listView.getFooterViewsCount() < 1) {
            listView.addFooterView(loadMoreView);
        }
    }

    private void hideLoadMore() {
        if (listView != null && loadMoreView != null &&
                listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(loadMoreView);
        }
    }

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions past the end of the topic list, such as the footer row, are ignored.
            if (position >= 0 && position < topics.size()) {
                TopicThread topic = topics.get(position);
                Intent intent = TopicDetailActivity.createIntent(getActivity(), topic.id,
                        topic.title);
                startActivity(intent);
            }
        }
    };

    /**
     * Created with the fragment, so it exists before onCreateView attaches it and before any
     * loadData result can reach it.
     */
    private LoadMoreScrollListener scrollListener = new LoadMoreScrollListener() {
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
}

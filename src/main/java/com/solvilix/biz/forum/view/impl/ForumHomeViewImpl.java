/*
 * Renders the forum home screen: a list of hot threads whose header holds a row of forum
 * shortcuts, a loading and failure indicator, and a load-more footer. The presenter supplies data
 * through showForums and showHotThreads. User actions flow back through ForumHomeListener: tapping
 * the failure indicator asks for a retry, and the scroll listener asks for the next page. Pages
 * accumulate in threads, deduplicated by id, and pageIndex advances after each delivered page so
 * the next request fetches the following one.
 */
package com.solvilix.biz.forum.view.impl;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.cview.LoadMoreScrollListener;
import com.solvilix.biz.common.model.Forum;
import com.solvilix.biz.common.model.HotThreadPage;
import com.solvilix.biz.common.model.TopicThread;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.forum.activity.ForumActivity;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.biz.forum.adapter.SubTopicAdapter;
import com.solvilix.biz.forum.view.ForumHomeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ForumHomeViewImpl implements ForumHomeView {

    private IndicatorWrapper indicatorWrapper;

    private ListView listView;

    private LinearLayout forumContainer;

    private View footerView;

    private SubTopicAdapter adapter;

    /**
     * Ids of every thread already in threads, used to drop repeats when pages overlap.
     */
    private Set<Long> loadedThreadIds = new HashSet<>();

    private ForumHomeListener listener;

    private Context context;

    private List<TopicThread> threads = new ArrayList<>();

    /**
     * Next hot-thread page to request, starting at 1. Only showHotThreads increments it, so a
     * failed load is retried with the same index.
     */
    private int pageIndex = 1;

    private LoadMoreScrollListener scrollListener = new LoadMoreScrollListener() {
        @Override
        protected void onLoadMore() {
            // The footer is added before asking for the next page; the other callbacks below
            // remove it again.
            showFooter();
            if (listener != null) {
                listener.onLoadMore(pageIndex);
            }
        }

        @Override
        protected void onLoadFinished() {
            hideFooter();
        }

        @Override
        protected void onNoMoreData() {
            hideFooter();
        }

        @Override
        protected void onLoadReset() {
            hideFooter();
        }
    };

    public ForumHomeViewImpl(View view) {
        this.context = view.getContext();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.indicatorWrapper = (IndicatorWrapper) view.findViewById(R.id.indicator_wrapper);
        this.indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        this.listView = (ListView) view.findViewById(R.id.forum_home_hot_thread_list);
        this.listView.setOnScrollListener(this.scrollListener);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter from parent wraps the list header and footer, so position counts
                // them. Header and footer rows give null here and are ignored.
                TopicThread thread = (TopicThread) parent.getAdapter().getItem(position);
                if (thread != null) {
                    Intent intent = TopicDetailActivity.createIntent(context, thread.id, thread.title);
                    context.startActivity(intent);
                }
            }
        });
        View headerView = inflater.inflate(R.layout.biz_layout_forum_home_header, null);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        this.listView.addHeaderView(headerView);
        this.forumContainer = (LinearLayout) headerView.findViewById(R.id.forum_home_forum_type_container);

        this.footerView = inflater.inflate(R.layout.biz_common_item_load_more, null);

        this.adapter = new SubTopicAdapter(this.context);
        this.listView.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        if (this.indicatorWrapper != null) {
            this.indicatorWrapper.showIndicator();
        }
    }

    @Override
    public void hideLoading() {
        if (this.indicatorWrapper != null) {
            this.indicatorWrapper.hideIndicator();
        }
    }

    public void showContent() {
        if (this.indicatorWrapper != null) {
            // Shows the failure state, whose tap handler in the constructor calls onRetry.
            this.indicatorWrapper.showFailureIndicator();
        }
    }

    @Override
    public void showError(RespException exp) {
        this.showContent();
    }

    @Override
    public void setListener(ForumHomeListener listener) {
        this.listener = listener;
    }

    @Override
    public void showForums(final List<Forum> forums) {
        // The row is rebuilt on each call, so a retry does not duplicate the shortcuts.
        this.forumContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < forums.size(); ++i) {
            // Copied into a final local so each click listener opens its own forum.
            final int index = i;
            View forumView = inflater.inflate(R.layout.biz_layout_forum_home_forum_item, this.forumContainer, false);
            TextView titleView = (TextView) forumView.findViewById(R.id.forum_home_fourm_item_title);
            titleView.setText(forums.get(i).title);
            ImageView iconView = (ImageView) forumView.findViewById(R.id.forum_home_forum_item_icon);
            ImageLoader.loadBitmap(this.context, iconView, forums.get(i).icon);
            forumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ForumActivity.class)
                            .putExtra("target_forum_id", forums.get(index).id);
                    context.startActivity(intent);
                }
            });
            // Width 0 with weight 1 gives each shortcut an equal share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER_VERTICAL;
            this.forumContainer.addView(forumView, lp);
        }
    }

    @Override
    public int getPageIndex() {
        return this.pageIndex;
    }

    @Override
    public void showHotThreads(HotThreadPage page) {
        // Advanced before merging, so after page 1 is shown the next request asks for page 2.
        ++this.pageIndex;
        for (TopicThread thread : page.threads) {
            // E.g. if page 1 returned ids 1, 2, 3 and page 2 returns 3, 4, only 4 is appended.
            if (!this.loadedThreadIds.contains(thread.id)) {
                this.threads.add(thread);
                this.loadedThreadIds.add(thread.id);
            }
        }
        // The whole accumulated list is passed each time, not just the new page.
        this.adapter.setThreads(this.threads);
        // An empty page stops further load-more. A page made only of duplicates is not empty, so
        // it still allows another load.
        if (page.threads.isEmpty()) {
            this.scrollListener.setNoMoreData();
        } else {
            this.scrollListener.setLoadFinished();
        }
    }

    private void showFooter() {
        // Adds the footer only when none is attached, so repeated load-more triggers do not stack
        // footers.
        if (this.listView != null && this.footerView != null && this.listView.getFooterViewsCount() <= 0) {
            this.footerView.setVisibility(View.VISIBLE);
            this.listView.addFooterView(footerView);
        }
    }

    private void hideFooter() {
        // Removal errors are caught and printed, not rethrown, so the scroll callbacks that call
        // this do not fail.
        try {
            if (this.listView != null && this.footerView != null && this.listView.getFooterViewsCount() > 0) {
                this.footerView.setVisibility(View.GONE);
                this.listView.removeFooterView(this.footerView);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}

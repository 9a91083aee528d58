/*
 * Shows one forum's topics as a paged list that grows as the user scrolls, and keeps a floating
 * post button in or out of view. reload resets the page counter and the collected threads and ids,
 * then calls loadTopics. loadTopics fetches the current page, appends only threads whose id is
 * new, advances pageIndex and decides whether the LoadMoreListener may ask for another page.
 * Activity creation and swipe-to-refresh both go through reload, while onLoadMore shows a footer
 * and calls loadTopics directly. A TopicThreadEvent for this forum inserts its thread just below
 * the sticky topics.
 */
package com.solvilix.biz.forum.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.api.service.ForumService;
import com.solvilix.biz.common.cview.LoadMoreListener;
import com.solvilix.biz.common.cview.SolvilixListView;
import com.solvilix.biz.common.model.TopicPage;
import com.solvilix.biz.common.model.TopicThread;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.biz.forum.adapter.SubTopicAdapter;
import com.solvilix.community.activity.NewTopicActivity;
import com.solvilix.biz.misc.event.TopicThreadEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumTopicListFragment extends BizBase {

    private FloatingActionButton postButton;
    private SolvilixListView listView;
    private View loadMoreView;
    private SubTopicAdapter adapter;
    private LoadMoreListener loadMoreListener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the "forum_id" argument in onCreateView; it is sent with each page request and
     * compared with incoming events.
     */
    private long forumId;
    /**
     * Set true by reload and false when a page arrives or fails; the swipe listener ignores swipes
     * while it is true.
     */
    private boolean refreshing;
    private ViewPropertyAnimator showAnimator;
    private ViewPropertyAnimator hideAnimator;
    /**
     * Next page to request: starts at 1, is reset to 1 by reload and rises by one only after a
     * successful page.
     */
    private int pageIndex = 1;
    /**
     * Ids of every thread in threads, so a thread that shows up again in a later page or after an
     * event is not listed twice.
     */
    private Set<Long> threadIds = new HashSet<Long>();
    private List<TopicThread> threads = new ArrayList<TopicThread>();

    /**
     * onCreateView reads the id back from the "forum_id" argument, so the fragment must be created
     * here; without arguments, getArguments() is null and onCreateView fails.
     */
    public static Fragment newInstance(long forumId) {
        Fragment fragment = new ForumTopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("forum_id", forumId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        forumId = getArguments().getLong("forum_id");
        View view = inflater.inflate(R.layout.biz_fragment_forum_sub, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        int color = getResources().getColor(R.color.color_298_green_186_green);
        refreshLayout.setColorSchemeColors(color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipping the swipe while a reload is running keeps the page counter and lists
                // from being cleared under a request that is still in flight.
                if (!refreshing) {
                    reload();
                }
            }
        });

        postButton = (FloatingActionButton) view.findViewById(R.id.post);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(NewTopicActivity.createIntent(getActivity(), forumId));
            }
        });

        listView = (SolvilixListView) view.findViewById(R.id.list);
        loadMoreView = inflater.inflate(R.layout.biz_common_item_load_more, null);
        adapter = new SubTopicAdapter(getActivity());
        // The footer is added when a page is requested and removed when loading finishes, fails or
        // is aborted.
        loadMoreListener = new LoadMoreListener() {
            @Override
            protected void onLoadMore() {
                showLoadMoreFooter();
                loadTopics();
            }

            @Override
            protected void onLoadFinished() {
                hideLoadMoreFooter();
            }

            @Override
            protected void onLoadFailed() {
                hideLoadMoreFooter();
            }

            @Override
            protected void onLoadAborted() {
                hideLoadMoreFooter();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(loadMoreListener);
        listView.setOnItemClickListener(itemClickListener);
        // 累计滑动距离超过阈值时显示或隐藏发帖按钮
        listView.setOnScrollChangedListener(new SolvilixListView.OnScrollChangedListener() {
            private int downDistance = 0;
            private int upDistance = 0;

            // Downward and upward movement add up in separate counters; whichever reaches 350
            // first toggles the button and clears both. For example, dy values of 200 and then 200
            // give a downDistance of 400, so the button hides.
            @Override
            public void onScrollChanged(View view, int scrollState, int dy) {
                if (dy > 0) {
                    downDistance += dy;
                } else {
                    upDistance += dy;
                }
                if (upDistance <= -350) {
                    showPostButton();
                    resetDistances();
                }
                if (downDistance >= 350) {
                    hidePostButton();
                    resetDistances();
                }
            }

            private void resetDistances() {
                upDistance = 0;
                downDistance = 0;
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the event subscription to the
        // fragment's lifetime, not to its view's.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has built the refresh layout and adapter
        // that the response handler uses.
        reload();
    }

    /**
     * The collections are cleared before the request is sent, and the result is delivered later on
     * the main thread, so the first page lands in empty lists.
     */
    private void reload() {
        pageIndex = 1;
        threads.clear();
        threadIds.clear();
        loadTopics();
        setRefreshing(true);
    }

    private void loadTopics() {
        // The request runs on the io scheduler and its result is handled on the main thread. The
        // subscription ends at DESTROY, so no callback runs on a destroyed fragment.
        ForumService.getInstance(getActivity()).getForumTopics(forumId, pageIndex).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new SBRespHandler() {
            @Override
            public void onSuccess(Object o) {
                handleTopicPage((TopicPage) o);
            }

            public void handleTopicPage(TopicPage page) {
                // activity 可能不存在了
                if (!isActivityAlive()) {
                    return;
                }
                // Only a successful page advances the counter, so a failed page is requested again
                // with the same index.
                pageIndex++;
                setRefreshing(false);
                for (TopicThread thread : page.threads) {
                    if (!threadIds.contains(thread.id)) {
                        threads.add(thread);
                        threadIds.add(thread.id);
                    }
                }
                adapter.setThreads(threads);
                // More pages are allowed while the server's total is larger than the list. Because
                // pageIndex has already been incremented, loading stops after page 9. For example,
                // with a total of 45 and 20 threads after page 1, pageIndex is 2 and load-more
                // stays enabled.
                if (page.total > threads.size() && pageIndex < 10)
                    loadMoreListener.enableLoadMore();
                else
                    loadMoreListener.disableLoadMore();
            }

            @Override
            public void onFailure(RespException exception) {
                // Enabling load-more again lets the next scroll retry the same page.
                if (isActivityAlive()) {
                    setRefreshing(false);
                    loadMoreListener.enableLoadMore();
                }
            }
        });
    }

    /**
     * The flag changes at once for the swipe check, while the spinner change is posted to the
     * layout's queue and runs later on the UI thread.
     */
    private void setRefreshing(final boolean refreshing) {
        this.refreshing = refreshing;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    private void showLoadMoreFooter() {
        // A footer is added only when the list has none, so repeated load-more calls do not stack
        // footers.
        if (listView != null && loadMoreView != null && listView.getFooterViewsCount() <= 0) {
            loadMoreView.setVisibility(View.VISIBLE);
            listView.addFooterView(loadMoreView);
        }
    }

    private void hideLoadMoreFooter() {
        try {
            if (listView != null && loadMoreView != null && listView.getFooterViewsCount() > 0) {
                loadMoreView.setVisibility(View.GONE);
                listView.removeFooterView(loadMoreView);
            }
        } catch (Exception e) {
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The bounds check ignores rows outside threads, such as the footer at position
            // threads.size().
            if (position >= 0 && position < threads.size()) {
                TopicThread thread = threads.get(position);
                Intent intent = TopicDetailActivity.createIntent(getActivity(), thread.id, thread.title);
                startActivity(intent);
            }
        }
    };

    /**
     * Each flag is true while its animation runs; it blocks a repeat start and lets the opposite
     * action cancel the running animator.
     */
    private boolean fabShowing = false;
    private boolean fabHiding = false;

    /**
     * Clears any pending hide and slides the button back to translationY 0.
     */
    private void showPostButton() {
        if (!fabShowing) {
            fabShowing = true;
            if (fabHiding && hideAnimator != null)
                hideAnimator.cancel();
            if (postButton != null) {
                postButton.setVisibility(View.VISIBLE);
                showAnimator = postButton.animate().translationY(0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        fabShowing = false;
                    }
                });
                showAnimator.start();
            }
        }
    }

    private void hidePostButton() {
        if (!fabHiding) {
            fabHiding = true;
            if (fabShowing && showAnimator != null)
                showAnimator.cancel();
            // Runs only while the button is visible. It moves the button down by its height plus
            // 100, for example 168 becomes 268, and leaves it VISIBLE off its usual spot.
            if (postButton != null && postButton.getVisibility() == View.VISIBLE) {
                hideAnimator = postButton.animate().translationY(postButton.getHeight() + 100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        fabHiding = false;
                    }
                });
                hideAnimator.start();
            }
        }
    }

    /**
     * Ignores events for other forums. The thread goes in front of the first non-sticky thread, so
     * with [sticky, sticky, normal] it lands at index 2, and its id is recorded so a later page
     * does not add it again.
     */
    public void onEventMainThread(TopicThreadEvent event) {
        if (!isActivityAlive() || forumId != event.getId()) {
            return;
        }
        boolean inserted = false;
        for (int i = 0; i < threads.size(); i++) {
            if (!threads.get(i).sticky) {
                threads.add(i, event.getTopicThread());
                inserted = true;
                break;
            }
        }
        // 列表为空或全是置顶帖时追加到末尾
        if (!inserted) {
            threads.add(event.getTopicThread());
        }
        threadIds.add(event.getTopicThread().id);
        adapter.setThreads(threads);
    }
}

/*
 * Stacks a SwipeRefreshLayout around a RecyclerView with a vertical LinearLayoutManager. It wraps
 * the caller's adapter so that header views, the adapter's items, footer views and one status row
 * appear in that order. refresh() hands the LoadingListener a LoadingView, which drives the
 * refresh spinner and the firstPageLoading flag; a pull instead calls the listener's onRefresh
 * with this view. Scrolling down to the status row hands the listener a LoadMoreView, which sets
 * moreState. The row's text follows moreState, and on failure a tap asks for the page again.
 */
package com.solvilix.biz.common.cview.loading;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical RecyclerView under pull-to-refresh, with header and footer views around the adapter's
 * items and a row at the end that shows the state of the next page. Pages come from a
 * LoadingListener: refresh() asks for the first page, reaching the end asks for the next one.
 */
public class LoadingRecyclerView extends FrameLayout implements LoadingListView {

    /**
     * States of the status row. Any other value falls to the empty default text in updateMoreView.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_FAILURE = 3;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WrapperAdapter wrapperAdapter;
    private TextView moreView;

    private LoadingListener listener;
    /**
     * Shared by both state callbacks, the tap handler and loadMore. IDLE and FAILURE let a next
     * page be asked for; LOADING and NO_MORE block it.
     */
    private int moreState = STATE_IDLE;
    /**
     * True from LoadingView.showLoading until any of its other three calls. While true, loadMore
     * does nothing, so a next page is not asked for while the first is still coming.
     */
    private boolean firstPageLoading;

    /**
     * A view's index here decides its view type, so order matters. The same view added twice gets
     * two entries, and remove drops only the first of them.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    public LoadingRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public LoadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        moreView = new TextView(context);
        // 12 dp converted to pixels: at density 2.0 this is 24 px on each side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        moreView.setPadding(padding, padding, padding, padding);
        moreView.setGravity(Gravity.CENTER);
        // The row gets RecyclerView.LayoutParams up front, so detach keeps them when the row's
        // holder is made.
        moreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed page is asked for again when its row is tapped.
                if (moreState == STATE_FAILURE) {
                    loadMore();
                }
            }
        });
        // Starts with empty text, since moreState is IDLE at this point.
        updateMoreView();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh(LoadingRecyclerView.this);
                } else {
                    // With no listener, nothing would ever end the refresh, so the spinner is
                    // stopped at once.
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only on downward scrolls, and only once the last position, the status row,
                // is on screen. For example, with 2 headers, 10 items and 1 footer the count is
                // 14, so position 13 must be visible. Repeated calls while scrolling are stopped
                // by loadMore only after the listener has called showLoading.
                if (dy > 0 && wrapperAdapter != null
                        && layoutManager.findLastVisibleItemPosition() >= wrapperAdapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    /**
     * Each call builds a new wrapper, which registers another observer on the given adapter.
     * Headers and footers live in this view's own lists, so they carry over to the new wrapper.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        wrapperAdapter = new WrapperAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
    }

    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * The RecyclerView inside.
     */
    public RecyclerView getView() {
        return recyclerView;
    }

    /**
     * The whole list is rebound because every later position shifts. Before setAdapter there is no
     * wrapper, and the view simply waits in the list.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyWrapper();
    }

    public void removeHeaderView(View view) {
        headerViews.remove(view);
        notifyWrapper();
    }

    public boolean hasHeaderView(View view) {
        return headerViews.contains(view);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyWrapper();
    }

    public void removeFooterView(View view) {
        footerViews.remove(view);
        notifyWrapper();
    }

    public boolean hasFooterView(View view) {
        return footerViews.contains(view);
    }

    @Override
    public void refresh() {
        if (listener == null) {
            return;
        }
        // Clears a NO_MORE or FAILURE row so paging can start over for the new first page.
        // firstPageLoading is left to the listener, which sets it through showLoading.
        moreState = STATE_IDLE;
        updateMoreView();
        listener.onLoad(loadingView);
    }

    private void loadMore() {
        // Returns early when there is no listener, the first page is still loading, a page is
        // already loading, or the end has been reached. The LOADING guard only takes effect if the
        // listener calls showLoading itself.
        if (listener == null || firstPageLoading || moreState == STATE_LOADING || moreState == STATE_NO_MORE) {
            return;
        }
        listener.onLoadMore(loadMoreView);
    }

    private void notifyWrapper() {
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the row's text for each state. IDLE and any unknown state leave the text empty, but the
     * row still keeps its padding.
     */
    private void updateMoreView() {
        switch (moreState) {
            case STATE_LOADING:
                moreView.setText("正在加载…");
                break;
            case STATE_NO_MORE:
                moreView.setText("没有更多了");
                break;
            case STATE_FAILURE:
                moreView.setText("加载失败，点击重试");
                break;
            default:
                moreView.setText("");
                break;
        }
    }

    /**
     * Passed to LoadingListener.onLoad. Each call starts or ends the refresh spinner and keeps
     * firstPageLoading in step with it.
     */
    private final LoadingView loadingView = new LoadingView() {
        @Override
        public void showLoading() {
            firstPageLoading = true;
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void hideLoading() {
            firstPageLoading = false;
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void showNoMore() {
            firstPageLoading = false;
            refreshLayout.setRefreshing(false);
            // Ending the first load with NO_MORE or FAILURE also sets the status row. After
            // NO_MORE, paging stays blocked. After FAILURE, a tap on the row calls loadMore, not
            // onLoad.
            moreState = STATE_NO_MORE;
            updateMoreView();
        }

        @Override
        public void showFailure() {
            firstPageLoading = false;
            refreshLayout.setRefreshing(false);
            moreState = STATE_FAILURE;
            updateMoreView();
        }
    };

    /**
     * Passed to LoadingListener.onLoadMore. It only changes moreState and the row's text and never
     * touches the refresh spinner.
     */
    private final LoadMoreView loadMoreView = new LoadMoreView() {
        @Override
        public void showLoading() {
            moreState = STATE_LOADING;
            updateMoreView();
        }

        @Override
        public void hideLoading() {
            moreState = STATE_IDLE;
            updateMoreView();
        }

        @Override
        public void showNoMore() {
            moreState = STATE_NO_MORE;
            updateMoreView();
        }

        @Override
        public void showFailure() {
            moreState = STATE_FAILURE;
            updateMoreView();
        }
    };

    /**
     * Headers, then the adapter's items, then the footers, then the row for the next page.
     */
    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types for fixed rows count up from these bases: header i gets TYPE_HEADER + i and
         * footer j gets TYPE_FOOTER + j. The inner adapter's own types must stay out of these
         * ranges, or its rows would be taken for fixed ones.
         */
        private static final int TYPE_HEADER = Integer.MIN_VALUE;
        private static final int TYPE_FOOTER = Integer.MIN_VALUE + 100000;
        private static final int TYPE_MORE = Integer.MIN_VALUE + 200000;

        private final RecyclerView.Adapter inner;

        WrapperAdapter(RecyclerView.Adapter inner) {
            this.inner = inner;
            // Forwards the inner adapter's changes with positions moved past the headers. For
            // example, an insert at 0 with 3 headers becomes an insert at 3.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A moved range can hold more than one item, while notifyItemMoved moves only
                    // one, so the whole list is redrawn instead.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The +1 is the status row. It is present even with no items, headers or footers, so
            // the count is never below 1.
            return headerViews.size() + inner.getItemCount() + footerViews.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerViews.size();
            int items = inner.getItemCount();
            if (position < headers) {
                // Header and footer types depend on their index, so removing one shifts the types
                // of those after it. The full refresh in notifyWrapper covers that shift.
                return TYPE_HEADER + position;
            }
            if (position < headers + items) {
                return inner.getItemViewType(position - headers);
            }
            if (position < headers + items + footerViews.size()) {
                return TYPE_FOOTER + (position - headers - items);
            }
            return TYPE_MORE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_MORE) {
                // The same status TextView becomes the holder's view each time one is made. detach
                // first pulls it out of any earlier parent.
                return new FixedHolder(detach(moreView));
            }
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                // A pool size of 0 keeps no holder of this type for reuse. Each such holder wraps
                // one fixed view instance.
                recyclerView.getRecycledViewPool().setMaxRecycledViews(viewType, 0);
                return new FixedHolder(detach(headerViews.get(viewType - TYPE_HEADER)));
            }
            if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
                recyclerView.getRecycledViewPool().setMaxRecycledViews(viewType, 0);
                return new FixedHolder(detach(footerViews.get(viewType - TYPE_FOOTER)));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Fixed rows keep whatever content their views already have, so there is nothing to
            // bind.
            if (holder instanceof FixedHolder) {
                return;
            }
            // Positions are shifted back by the header count, so the inner adapter sees 0 for its
            // first item.
            inner.onBindViewHolder(holder, position - headerViews.size(), payloads);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FixedHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - headerViews.size());
        }

        /**
         * A View can have only one parent, so it is removed from its old parent before a holder
         * takes it. Missing or foreign layout params are replaced with match-width, wrap-height
         * RecyclerView ones.
         */
        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getLayoutParams() == null || !(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }
    }

    /**
     * Marks the holders made for headers, footers and the status row, so binding skips them.
     */
    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}

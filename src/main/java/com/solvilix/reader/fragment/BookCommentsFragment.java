/*
 * Lists the comments of one book, putting the current user's own comment first and then appending
 * server pages as the user scrolls. onActivityCreated calls loadComments, which fetches the user's
 * comment and then, on success or on a 404, hands over to loadMoreComments for the page held in
 * page. Each page success advances page and tells LoadMoreScrollListener whether more remain;
 * reaching the end of the list calls loadMoreComments again. comments and commentIds change
 * together, so a comment seen twice is shown once, whether it came from the own-comment request, a
 * page, a retry or a CommentEvent. CommentEvents from the event bus insert new comments at the top
 * or update an existing comment's text.
 */
package com.solvilix.reader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.cview.LoadMoreScrollListener;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.CommentAdapter;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.common.api.client.BookCommentService;
import com.solvilix.reader.event.CommentEvent;
import com.solvilix.reader.model.BookCommentPage;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BookCommentsFragment extends ReaderFragment {

    private IndicatorWrapper indicator;
    private LinearLayout emptyContainer;
    private ListView commentList;
    private CommentAdapter commentAdapter;
    private LoadMoreScrollListener scrollListener;
    private View loadMoreFooter;

    /**
     * Holds the id of every comment in comments. It is checked before each add, so duplicates from
     * overlapping sources are skipped.
     */
    private Set<Long> commentIds = new HashSet<>();
    private List<BookCommentPage.Comment> comments = new ArrayList<>();
    /**
     * The next page to request, starting at 1. It is incremented only after a page arrives, so a
     * page that failed is requested again on the next load.
     */
    private int page = 1;
    private long bookId;

    public static BookCommentsFragment newInstance(long bookId) {
        BookCommentsFragment fragment = new BookCommentsFragment();
        Bundle arg = new Bundle();
        arg.putLong("book_id", bookId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_book_comments, container, false);
        // Falls back to -1 when no book_id was set, as happens if the fragment was not created
        // through newInstance.
        bookId = getArguments().getLong("book_id", -1);
        indicator = (IndicatorWrapper) fragmentView.findViewById(R.id.indicator_wrapper_book_comments);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                // A retry restarts paging at 1 but keeps comments and commentIds, so entries
                // fetched again are filtered out as duplicates instead of being shown twice.
                page = 1;
                loadComments(bookId);
            }
        });
        emptyContainer = (LinearLayout) fragmentView.findViewById(R.id.empty_container);
        commentAdapter = new CommentAdapter(getActivity());
        commentList = (ListView) fragmentView.findViewById(R.id.comments);
        loadMoreFooter = LayoutInflater.from(getActivity()).inflate(R.layout.biz_common_item_load_more, null);
        // The footer is added up front. showFooter and hideFooter later add and remove this same
        // view as loading starts and ends.
        commentList.addFooterView(loadMoreFooter);
        commentList.setAdapter(commentAdapter);
        scrollListener = new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore() {
                showFooter();
                loadMoreComments(bookId);
            }

            @Override
            protected void onLoadComplete() {
                hideFooter();
            }

            @Override
            protected void onNoMoreData() {
                hideFooter();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }
        };
        commentList.setOnScrollListener(scrollListener);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so onEventMainThread receives
        // CommentEvents for as long as the fragment exists.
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
        loadComments(bookId);
    }

    private void loadComments(final long bookId) {
        showLoading();
        BookCommentService.getInstance(getContext())
                .getMyComment(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<BookCommentPage.Comment>() {

                    @Override
                    public void onSuccess(BookCommentPage.Comment data) {
                        handleComment(data);
                    }

                    public void handleComment(BookCommentPage.Comment data) {
                        if (isAlive()) {
                            // A missing own comment only means nothing is added; the page request
                            // below runs either way.
                            if (data != null) {
                                if (!commentIds.contains(data.id)) {
                                    comments.add(data);
                                    commentIds.add(data.id);
                                }
                                // The indicator is hidden as soon as the user's own comment
                                // exists, before the first page arrives.
                                hideLoading();
                            }
                            loadMoreComments(bookId);
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (isAlive()) {
                            if (!handleCommonError(error)) {
                                // On a 404 data error the page list is still loaded, as if there
                                // were no own comment. Other errors that handleCommonError does
                                // not handle show the failure indicator, and its retry starts over
                                // at loadComments.
                                if (isDataError404(error)) {
                                    loadMoreComments(bookId);
                                } else {
                                    showError();
                                }
                            }
                        }
                    }
                });
    }

    private void loadMoreComments(long bookId) {
        BookCommentService.getInstance(getContext())
                .getBookComments(bookId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<BookCommentPage>() {
                    @Override
                    public void onSuccess(BookCommentPage data) {
                        handlePage(data);
                    }

                    public void handlePage(BookCommentPage data) {
                        if (data != null && isAlive()) {
                            if (data.comments != null && !data.comments.isEmpty()) {
                                for (BookCommentPage.Comment comment : data.comments) {
                                    if (!commentIds.contains(comment.id)) {
                                        comments.add(comment);
                                        commentIds.add(comment.id);
                                    }
                                }
                            }
                            // The server's total is compared with everything held, own comment
                            // included. For example, with total 12 and 10 comments held after page
                            // 1, loading stays enabled. After page 2 adds 2 more, 12 <= 12 marks
                            // the end.
                            if (data.total <= comments.size()) {
                                scrollListener.setNoMoreData();
                            } else {
                                scrollListener.setLoadComplete();
                            }
                            // page advances even when the page came back empty, so the next scroll
                            // asks for the following page.
                            page++;
                            showComments(comments);
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (isAlive()) {
                            // Loading is re-enabled so the next scroll retries the same page,
                            // since page was not advanced.
                            scrollListener.setLoadComplete();
                            if (!handleCommonError(error)) {
                                // If nothing has been shown yet, the full failure indicator
                                // appears. Otherwise the existing list stays and the message is
                                // only shown as a toast.
                                if (comments.isEmpty()) {
                                    showError();
                                } else {
                                    showToast(error.getMessage());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * An empty list only reveals the empty view; the adapter keeps whatever it had.
     */
    private void showComments(List<BookCommentPage.Comment> list) {
        if (list != null && list.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            commentAdapter.setComments(list);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        if (indicator != null) {
            indicator.showIndicator();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailureIndicator();
        }
    }

    public void hideLoading() {
        if (indicator != null) {
            indicator.hideIndicator();
        }
    }

    /**
     * Runs on the main thread for each posted CommentEvent. A new id goes to the top of the list;
     * a known id has its content copied onto the comment already held.
     */
    public void onEventMainThread(CommentEvent event) {
        final BookCommentPage.Comment comment = event.getComment();
        if (!commentIds.contains(comment.id)) {
            comments.add(0, comment);
            commentIds.add(comment.id);
        } else {
            // Existing comment was edited: update its content in place
            Observable.from(comments)
                    .filter(new Func1<BookCommentPage.Comment, Boolean>() {
                        @Override
                        public Boolean call(BookCommentPage.Comment item) {
                            return item.id == comment.id;
                        }
                    })
                    .subscribe(new Action1<BookCommentPage.Comment>() {
                        @Override
                        public void call(BookCommentPage.Comment item) {
                            item.content = comment.content;
                        }
                    });
        }
        showComments(comments);
    }

    private void showFooter() {
        // Checking the footer count means the footer is never added twice or removed when absent.
        if (commentList.getFooterViewsCount() <= 0 && loadMoreFooter != null) {
            commentList.addFooterView(loadMoreFooter);
        }
    }

    private void hideFooter() {
        if (commentList.getFooterViewsCount() > 0 && loadMoreFooter != null) {
            commentList.removeFooterView(loadMoreFooter);
        }
    }
}

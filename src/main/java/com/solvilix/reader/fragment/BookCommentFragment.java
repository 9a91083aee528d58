/*
 * Shows a book's comments in a paged list on the book detail screen. Once the activity is created,
 * the fragment first requests the current user's own comment, places it first in the list and
 * remembers its id. It then fetches pages of all comments and skips that id, so the user's comment
 * is not shown twice. An endless-scroll listener requests the next page near the end of the list
 * and shows or removes a loading footer. The same listener records whether the list sits at its
 * very top, which the host activity is told to check after every scroll. Buying the book removes
 * the bottom margin kept under the list.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.solvilix.community.fragment.ThreadBaseFragment;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.BookDetailActivity;
import com.solvilix.reader.adapter.BookCommentAdapter;
import com.solvilix.reader.listener.BookChangeListener;
import com.solvilix.reader.model.BookComment;
import com.solvilix.util.UiUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookCommentFragment extends ReaderFragment implements BookChangeListener{

    private ListView mBookCommentListView;
    private BookCommentAdapter mBookCommentAdapter;
    /**
     * -1 when the argument is missing; both fetch methods then do nothing.
     */
    private long mBookId;

    private View mFooterView;
    private EndlessScrollListener mItemScrollListener;
    private LinearLayout mEmptyView;

    private boolean mIsPurchase = false;

    /**
     * Display order: the user's own comment, if any, then each page's comments appended; the whole
     * list is handed to the adapter each time a non-empty page arrives.
     */
    private List<BookComment.Comment> mBookCommentList = new ArrayList<BookComment.Comment>();
    /**
     * Ids of the user's own comment, used to drop it when it reappears inside a fetched page.
     */
    private Set<Long> mUserCommentIdSet = new HashSet<Long>();

    /**
     * Last page requested. It starts at 0, so the first request asks for page 1, and it is
     * decremented on failure so the same page is requested again.
     */
    private int mLoadingPage;
    private boolean isCanSliding;
    private BookDetailActivity mActivity;
    private ThreadBaseFragment.onFragmentScrollState mFragmentScrollStateListener;

    public static BookCommentFragment newInstance(long bookId, boolean isPurchased){
        BookCommentFragment f = new BookCommentFragment();
        Bundle args = new Bundle();
        args.putLong("book_id", bookId);
        args.putBoolean("is_purchased",isPurchased);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BookDetailActivity; any other activity makes this cast throw.
        mActivity = (BookDetailActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_comments, container, false);
        mBookId = getArguments().getLong("book_id", -1);
        mEmptyView = (LinearLayout)rootView.findViewById(R.id.empty_container);
        mBookCommentAdapter = new BookCommentAdapter(getActivity());
        mBookCommentListView = (ListView) rootView.findViewById(R.id.comments);

        // Inflated without a parent so the same view can be removed and re-added by hideFooterView
        // and showFooterView.
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.item_load_more, null);
        mBookCommentListView.addFooterView(mFooterView);

        mBookCommentListView.setAdapter(mBookCommentAdapter);

        // scrollAction shows the footer and requests the next page; finishAction and overAction
        // both remove the footer.
        mItemScrollListener = new EndlessScrollListener() {
            @Override
            protected void scrollAction() {
                showFooterView();
                fetchBookComments(mBookId);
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
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // At the top only when row 0 is the first visible row and its top sits exactly at
                // the padding; if row 0 is scrolled up by 10 px, its top is paddingTop - 10 and
                // the flag becomes false. An empty list counts as at the top.
                if(view.getChildCount() > 0){
                    int position = view.getFirstVisiblePosition();
                    if(position == 0 && view.getChildAt(position).getTop() == view.getPaddingTop()){
                        isCanSliding = true;
                    } else {
                        isCanSliding = false;
                    }
                } else {
                    isCanSliding = true;
                }

                // Fired after each scroll so the host can read getFragmentState.
                if(mFragmentScrollStateListener != null){
                    mFragmentScrollStateListener.onState();
                }
            }
        };
        mBookCommentListView.setOnScrollListener(mItemScrollListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Page loading starts from this request's callbacks, which keeps the user's own comment at
        // the head of the list.
        fetchUserComment(mBookId);

        mIsPurchase = getArguments().getBoolean("is_purchased");
        modefiyListViewPosition(mIsPurchase);

        setFragmentScrollStateListener(mActivity);
    }

    public void setFragmentScrollStateListener(ThreadBaseFragment.onFragmentScrollState fragmentScrollStateListener) {
        mFragmentScrollStateListener = fragmentScrollStateListener;
    }

    private void fetchBookComments(long bookId){
        if (bookId != -1 && isAttached()){
            // Pre-increment, so the counter already holds the requested page while the request is
            // in flight.
            mClient.bookComment(getActivity(), bookId, ++mLoadingPage,  new ModelResponseHandler<BookComment>(BookComment.class) {
                @Override
                public void onSuccess(int status, BookComment bookComment) {
                    if (bookComment != null && isAttached()){
                        if (bookComment.comments != null && !bookComment.comments.isEmpty()) {
                            for (BookComment.Comment comment : bookComment.comments){
                                // Example: the user's comment id 7 was added first (size 1); a
                                // page with ids 7, 8, 9 adds only 8 and 9, giving size 3.
                                if (!mUserCommentIdSet.contains(comment.id)){
                                    mBookCommentList.add(comment);
                                }
                            }
                            mBookCommentAdapter.setBookComments(mBookCommentList);
                        }

                        String title = "评论" + "(" + bookComment.total + ")";
                        mActivity.setPagerTitle(2, title);

                        // With total 3 and the example above, size 3 equals total, so no more
                        // pages are requested. The user's comment is counted once, which keeps
                        // size and total comparable.
                        if (bookComment.total == 0) {
                            // show empty comments
                            renderEmptyComment();
                        } else if (bookComment.total == mBookCommentList.size()){
                            // over
                            mItemScrollListener.over();
                        }

                        // Runs after every successful response, including the one that marks the
                        // list as over.
                        mItemScrollListener.finish();
                    }
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    // Roll back the page number so the next scroll asks for the same page again.
                    mLoadingPage--;
                    mItemScrollListener.finish();
                    if (!handleCommonException(e)) {
                        showToast(e.getMessage());
                    }
                }
            });
        }
    }

    private void fetchUserComment(final long bookId){
        if (bookId != -1 && isAttached()){
            mClient.bookMyComment(getActivity(), bookId, new ModelResponseHandler<BookComment.Comment>(BookComment.Comment.class) {
                @Override
                public void onSuccess(int status, BookComment.Comment comment) {
                    if (comment != null){
                        mUserCommentIdSet.add(comment.id);
                        mBookCommentList.add(comment);
                    }
                    // Runs whether or not the user has a comment, so the pages always load after a
                    // successful response.
                    fetchBookComments(bookId);
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    if (!handleCommonException(e)) {
                        // A 404 still goes on to load the comment pages; any other error not
                        // handled in common shows a toast, and no pages load.
                        if (e.getStatusCode() == 404){
                            fetchBookComments(bookId);
                        } else {
                            showToast(e.getMessage());
                        }
                    }
                }
            });
        }

    }

    private void renderEmptyComment(){
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void showFooterView(){
        // Guarded so the footer is never attached twice.
        if (mBookCommentListView.getFooterViewsCount() <= 0 && mFooterView != null){
            mBookCommentListView.addFooterView(mFooterView);
        }
    }

    private void hideFooterView(){
        if (mBookCommentListView.getFooterViewsCount() > 0 && mFooterView != null){
            mBookCommentListView.removeFooterView(mFooterView);
        }
    }

    /**
     * 改变评论列表的位置，若购买了，则marginBottom为0，未购买则为48dp
     * @param isPurchased
     */
    private void modefiyListViewPosition(boolean isPurchased){
        // The cast requires the list's parent to be a RelativeLayout; calling setLayoutParams
        // afterwards makes the changed margin take effect.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mBookCommentListView.getLayoutParams();
        if(isPurchased){
            lp.bottomMargin = UiUtil.dip(mActivity, 0);
        }else{
            lp.bottomMargin = UiUtil.dip(mActivity, 48);
        }
        mBookCommentListView.setLayoutParams(lp);
    }

    @Override
    public void buyBook() {
        // Called through BookChangeListener after a purchase; it updates the flag and shrinks the
        // margin at once.
        mIsPurchase = true;
        modefiyListViewPosition(mIsPurchase);
    }
    @Override
    public void tryBook() {
    }


    /**
     * Reports the flag last set by onScroll, true when the list is at its top or empty.
     */
    public boolean getFragmentState(){
        return isCanSliding;
    }
}

/*
 * Builds a screen with a recommendation block, two navigation entries (topics and latest books)
 * and rows of books grouped by tag. Loading is two chained requests: loadTags fetches the tag
 * names for category "1", and on success loadBooks joins them into one comma-separated string and
 * fetches a book list per tag, which showTagBooks turns into rows. An IndicatorWrapper switches
 * between the loading, failure and content views, and a retry from the failure view restarts the
 * chain at loadTags. Both requests run on the io scheduler, deliver on the main thread and are
 * dropped once the fragment reaches DESTROY.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.BookCategoryDetailActivity;
import com.solvilix.reader.activity.TopicListActivity;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.common.api.client.BookCategoryService;
import com.solvilix.reader.model.TagBookList;
import com.solvilix.reader.view.BookRowView;
import com.solvilix.reader.view.RecommendBooksView;

import java.util.ArrayList;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle.android.FragmentEvent;

public class ExtensiveBooksFragment extends ReaderFragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting, so the host must be a BaseActivity. It serves as the context for
     * the service, the row views and the intents.
     */
    private BaseActivity activity;

    private LinearLayout tagsContainer;

    /**
     * Replaced by each successful tag response and read by loadBooks to build the tag query.
     */
    private List<String> tags = new ArrayList<String>();

    private IndicatorWrapper indicatorWrapper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_extensive_books, container, false);

        indicatorWrapper = (IndicatorWrapper) v.findViewById(R.id.indicator_wrapper_extensive_books);
        // A retry from the failure view repeats both requests, starting with the tag list.
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadTags();
            }
        });

        tagsContainer = (LinearLayout) v.findViewById(R.id.extensive_books_tags);

        LinearLayout rec = (LinearLayout) v.findViewById(R.id.extensive_books_recommend);
        new RecommendBooksView(activity, rec);

        LinearLayout topic = (LinearLayout) v.findViewById(R.id.books_topic);
        LinearLayout latest = (LinearLayout) v.findViewById(R.id.books_latest);

        topic.setOnClickListener(this);
        latest.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView's caller chain so that activity (from
        // onAttach) and indicatorWrapper (from onCreateView) are both set.
        loadTags();
    }

    private void loadTags() {
        // The loading view stays up until showContent or showFailure replaces it.
        showLoading();
        BookCategoryService.getInstance(activity)
                .getBookTagsByCategory("1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((JsonElement) o);
                    }

                    public void handleResponse(JsonElement result) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        // With a null result neither the second request nor the failure view runs,
                        // so the loading view remains.
                        if (result != null) {
                            tags = Model.createList(result, String.class);
                            loadBooks();
                        }
                    }

                    @Override
                    public void onFailure(RespException e) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        showFailure();
                    }

                });
    }

    private void loadBooks() {
        // Joins the tags with commas. For example ["a","b"] builds "a,b," and the trailing comma
        // is then removed to give "a,b". An empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append(tag + ",");
        }
        // The length check keeps deleteCharAt from running on an empty builder when there are no
        // tags.
        if (sb.length() >= 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        BookCategoryService.getInstance(getContext())
                .getTagBookList(sb.toString(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler() {
                    @Override
                    public void onSuccess(Object o) {
                        handleTagBooks((List<TagBookList>) o);
                    }

                    public void handleTagBooks(List<TagBookList> bookList) {
                        showTagBooks(bookList);
                        showContent();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        // The failure view is posted through the activity's UI thread queue.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFailure();
                            }
                        });
                    }
                });
    }

    private void showTagBooks(List<TagBookList> books) {
        // Each TagBookList becomes one row appended to tagsContainer in list order. Existing rows
        // are not cleared first.
        for (TagBookList book : books) {

            BookRowView.OnMoreClickListener l = null;
            // A "more" handler is attached only when the tag has more than three books. For
            // example, total 5 gets a handler and total 3 gets null.
            if (book.total > 3) {
                l = new BookRowView.OnMoreClickListener() {
                    @Override
                    public void onMoreClick(String category) {

                        // Opens the category detail screen filtered by "tag", using the clicked
                        // category and the same category id "1" that the tag request uses.
                        Intent i = BookCategoryDetailActivity.createIntent(activity,
                                "tag", category,
                                "1");
                        activity.startActivity(i);
                    }
                };
            }

            new BookRowView(activity, tagsContainer, book.books, book.tag, l);
        }
    }

    @Override
    public void onClick(View v) {
        // Both clickable entries registered in onCreateView are dispatched by view id. Any other
        // id is ignored.
        switch (v.getId()) {
        case R.id.books_topic:
            startActivity(TopicListActivity.createIntent(activity));
            break;
        case R.id.books_latest:
            startActivity(BookCategoryDetailActivity.createLatestBooksIntent(activity));
            break;
        default:
            break;
        }
    }

    /**
     * The null checks guard calls made before onCreateView has assigned indicatorWrapper.
     */
    public void showLoading() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showLoadingView();
        }
    }

    private void showFailure() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showFailureView();
        }
    }

    private void showContent() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showContentView();
        }
    }
}

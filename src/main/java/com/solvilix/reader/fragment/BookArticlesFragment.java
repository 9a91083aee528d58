/*
 * Lists a book's articles and reports taps on readable articles to its host activity. newInstance
 * stores the arguments, onCreateView reads them, and onActivityCreated requests the articles,
 * which are shown through BookArticleAdapter. An IndicatorWrapper covers loading, error and retry.
 * The fragment listens for bus events between onCreate and onDestroy: a reading-mode event can
 * unlock the list as a user book or as purchased, and an article-finished event marks a row as
 * done. The host must implement ArticleSelectListener.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.BookArticleAdapter;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.event.ArticleFinishedEvent;
import com.solvilix.reader.event.ReadingModeEvent;
import com.solvilix.reader.model.BookArticle;

import java.util.ArrayList;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle.android.FragmentEvent;


public class BookArticlesFragment extends ReaderFragment
        implements AdapterView.OnItemClickListener {

    private long bookId;
    /**
     * Both flags start from the arguments, can later be switched to true by a ReadingModeEvent,
     * and decide which rows onItemClick forwards.
     */
    private boolean isUserBook;
    private boolean isPurchase;
    // 碎片容器的activity，文章列表的父容器
    private ArticleSelectListener listener;

    /**
     * Backing list for click lookups. It is replaced only when a load returns a non-empty result,
     * so positions match what was last passed to the adapter.
     */
    private List<BookArticle> articles = new ArrayList<>();
    private IndicatorWrapper indicator;
    private BookArticleAdapter adapter;

    public static BookArticlesFragment newInstance(long bookId, boolean isUserBook, boolean isPurchase) {
        BookArticlesFragment fragment = new BookArticlesFragment();
        Bundle args = new Bundle();
        args.putLong("book_id", bookId);
        args.putBoolean("is_userbook", isUserBook);
        args.putBoolean("is_purchase", isPurchase);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ArticleSelectListener.
        listener = (ArticleSelectListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so mode and finish events keep arriving
        // even while the view is rebuilt.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If an argument is missing, the fallbacks are -1 for the id and false for both flags.
        bookId = getArguments().getLong("book_id", -1);
        isUserBook = getArguments().getBoolean("is_userbook", false);
        isPurchase = getArguments().getBoolean("is_purchase", false);
        View view = inflater.inflate(R.layout.fragment_book_articles, container, false);
        indicator = (IndicatorWrapper) view.findViewById(R.id.indicator_wrapper_book_articles);
        // Retrying from the error state sends the same request again for the current bookId.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadArticles(bookId);
            }
        });
        ListView lvArticles = (ListView) view.findViewById(R.id.articles);
        lvArticles.setOnItemClickListener(this);
        adapter = new BookArticleAdapter(getActivity(), isUserBook, isPurchase);
        lvArticles.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView so that the request runs after the
        // indicator and adapter exist.
        loadArticles(bookId);
    }

    private void loadArticles(long bookId) {
        showLoading();
        ReadingService.getInstance(getContext())
                .getBookArticles(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<BookArticle>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<List<BookArticle>>() {
                    @Override
                    public void onSuccess(List<BookArticle> bookArticles) {
                        handleArticles(bookArticles);
                    }

                    private void handleArticles(List<BookArticle> bookArticles) {
                        // The response can arrive after the host activity has died; returning
                        // early avoids touching the adapter and indicator then.
                        if (!isActivityAlive()) {
                            return;
                        }
                        // A null or empty result keeps the previous list and adapter contents, but
                        // the loading indicator is still hidden.
                        if (bookArticles != null && bookArticles.size() > 0) {
                            articles.clear();
                            articles.addAll(bookArticles);
                            adapter.setArticles(articles);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        showError();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing until isUserBook is true, whether from the arguments or from a
        // ReadingModeEvent.
        if (!isUserBook) {
            return;
        }
        if (position >= 0 && position < articles.size()) {
            BookArticle article = articles.get(position);
            // An article is selectable when the book is purchased or the article is a trial. The
            // listener receives the whole article list along with the chosen id.
            if (isPurchase || article.article.isTrial) {
                listener.onArticleSelected(article.article.id,
                        articles, isPurchase);
            }
        }
    }

    /**
     * Mode two sets both isUserBook and isPurchase and marks the adapter paid, so every row
     * becomes selectable. Mode one sets only isUserBook and makes the adapter editable, so only
     * trial rows are selectable unless the book is already purchased. Any other mode changes
     * nothing here.
     */
    public void onEventMainThread(ReadingModeEvent readingModeEvent) {
        if (readingModeEvent.isModeTwo()) {
            isUserBook = true;
            isPurchase = true;
            adapter.setPaid(true);
        } else if (readingModeEvent.isModeOne()) {
            isUserBook = true;
            adapter.setEditable(true);
        }
    }

    public void onEventMainThread(ArticleFinishedEvent articleFinishedEvent) {
        // Events for other books are ignored; a matching event marks that article's row as
        // finished in the adapter.
        if (articleFinishedEvent.getBookId() == bookId) {
            long articleId = articleFinishedEvent.getArticleId();
            adapter.setFinished(articleId, true);
        }
    }

    /**
     * The null check covers calls made before onCreateView has bound the indicator.
     */
    public void showLoading() {
        if (indicator != null) {
            indicator.showIndicator();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailure();
        }
    }

    public void hideLoading() {
        if (indicator != null) {
            indicator.hideIndicator();
        }
    }

    public interface ArticleSelectListener {
        void onArticleSelected(long articleId, List<BookArticle> articps, boolean isPurchase);
    }
}

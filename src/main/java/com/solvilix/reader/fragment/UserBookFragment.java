/*
 * Shows the user's books in two sections, extensive and intensive, each a three-column grid filled
 * page by page from ReadingService, with the second argument 1 or 2 selecting the section. The
 * first load is chained: the first extensive page starts the intensive request, and the intensive
 * handler chooses between the book list and the empty screen and hides the indicator. Per-section
 * page counters, loaded counts, totals, id sets and flags track paging, deduplication and whether
 * the more button loads, expands or collapses. Bus events reset everything, remove one book from
 * the counts, or bump a book's progress, and resetBooks restores the initial state for retries.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.DIndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.UserBookAdapter;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.event.BookIdEvent;
import com.solvilix.reader.event.BookProgressEvent;
import com.solvilix.reader.event.ReadingModeEvent;
import com.solvilix.reader.model.UserBook;
import com.solvilix.reader.model.UserBookPage;
import com.solvilix.reader.view.FullyGridLayoutManager;
import com.solvilix.reader.view.LoadingIndicatorView;
import com.solvilix.reader.view.SmoothScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle.android.FragmentEvent;
import rx.Observable;
import rx.functions.Func1;
import rx.functions.Action1;

public class UserBookFragment extends ReaderFragment implements View.OnClickListener {

    /**
     * Host-supplied callback for the library button; when no listener is set the click does
     * nothing.
     */
    public interface BookLibraryListener {
        void onBookLibraryClick();
    }

    public BookLibraryListener listener;
    /**
     * Set in onAttach by casting the host, so the host must be a BaseActivity or attaching throws
     * ClassCastException; used as context for the grid layout managers and adapters.
     */
    private BaseActivity hostActivity;
    // UI
    private DIndicatorWrapper indicatorWrapper;
    private SmoothScrollView userBookContainer;
    private LinearLayout extensiveBooksContainer;
    private LinearLayout intensiveBooksContainer;
    private LinearLayout noBookContainer;
    private TextView extensiveBooksTitle;
    private RecyclerView extensiveBooksList;
    private LoadingIndicatorView extensiveBooksLoading;
    private ImageView extensiveMoreButton;
    private TextView intensiveBooksTitle;
    private RecyclerView intensiveBooksList;
    private LoadingIndicatorView intensiveBooksLoading;
    private ImageView intensiveMoreButton;

    // data
    private UserBookAdapter extensiveBooksAdapter;
    private UserBookAdapter intensiveBooksAdapter;
    /**
     * Next extensive page to request, starting at 1; it is incremented after each successful page,
     * so a value of 2 just after incrementing marks the first page of a load.
     */
    private int extensivePage = 1;
    /**
     * Counts only books whose ids were not already in extensiveBookIds, and is compared with the
     * server total to decide that everything is loaded.
     */
    private int extensiveLoadedCount = 0;
    private int extensiveTotal = 0;
    private boolean extensiveAllLoaded = false;
    /**
     * Ids of books shown in the extensive section, used to drop duplicates across pages and to
     * tell whether a removed book belonged here.
     */
    private Set<Long> extensiveBookIds = new HashSet<>();
    /**
     * True only after a page reporting total 0; read by the intensive handler to choose the empty
     * screen.
     */
    private boolean extensiveEmpty = false;

    private int intensivePage = 1;
    private int intensiveLoadedCount = 0;
    private int intensiveTotal = 0;
    private boolean intensiveEmpty = false;
    private Set<Long> intensiveBookIds = new HashSet<>();
    private boolean intensiveAllLoaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and unregistered in onDestroy, so the
        // onEventMainThread handlers stop receiving events once the fragment is gone.
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_book, container, false);

        indicatorWrapper = (DIndicatorWrapper) view.findViewById(R.id.indicator_wrapper);
        indicatorWrapper.setOnHandleFailureListener(new DIndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                resetBooks();
            }
        });

        userBookContainer = (SmoothScrollView) view.findViewById(R.id.user_book_container);
        // Both the list and the empty screen start hidden; the intensive response handler decides
        // which one to show.
        userBookContainer.setVisibility(View.GONE);
        noBookContainer = (LinearLayout) view.findViewById(R.id.no_book_container);
        noBookContainer.setVisibility(View.GONE);


        extensiveBooksContainer = (LinearLayout) view.findViewById(R.id.extensive_books_container);
        extensiveBooksTitle = (TextView) view.findViewById(R.id.extensive_books_title);
        extensiveBooksList = (RecyclerView) view.findViewById(R.id.extensive_books_list);
        extensiveBooksLoading = (LoadingIndicatorView) view.findViewById(R.id.extensive_books_loading);
        extensiveMoreButton = (ImageView) view.findViewById(R.id.extensive_books_more_button);
        extensiveMoreButton.setOnClickListener(this);

        intensiveBooksContainer = (LinearLayout) view.findViewById(R.id.intensive_books_container);
        intensiveBooksTitle = (TextView) view.findViewById(R.id.intensive_books_title);
        intensiveBooksList = (RecyclerView) view.findViewById(R.id.intensive_books_list);
        intensiveBooksLoading = (LoadingIndicatorView) view.findViewById(R.id.intensive_books_loading);
        intensiveMoreButton = (ImageView) view.findViewById(R.id.intensive_books_more_button);
        intensiveMoreButton.setOnClickListener(this);

        TextView libraryButton = (TextView) view.findViewById(R.id.book_library_button);
        libraryButton.setOnClickListener(this);

        extensiveBooksList.setLayoutManager(new FullyGridLayoutManager(hostActivity, 3));
        extensiveBooksList.setItemAnimator(new DefaultItemAnimator());
        extensiveBooksAdapter = new UserBookAdapter(hostActivity);
        extensiveBooksList.setAdapter(extensiveBooksAdapter);

        intensiveBooksList.setLayoutManager(new FullyGridLayoutManager(hostActivity, 3));
        intensiveBooksList.setItemAnimator(new DefaultItemAnimator());
        intensiveBooksAdapter = new UserBookAdapter(hostActivity);
        intensiveBooksList.setAdapter(intensiveBooksAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the chained first load; true lets the extensive handler also start the intensive
        // request.
        loadExtensiveBooks(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * loadIntensiveAfterFinish only has an effect while extensivePage is still 1, so later
     * extensive pages never fetch the intensive section again.
     */
    private void loadExtensiveBooks(final boolean loadIntensiveAfterFinish) {
        ReadingService.getInstance(getContext()).getUserBooks(extensivePage, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<UserBookPage>() {
                    @Override
                    public void onSuccess(UserBookPage data) {
                        handlePage(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (isActivityAlive()) {
                            showIndicatorError();
                        }
                    }

                    public void handlePage(UserBookPage page) {
                        if (isActivityAlive()) {
                            // The intensive request is issued before this page is displayed, but
                            // its response is delivered later on the main thread, so
                            // extensiveEmpty is already set when the intensive handler checks it.
                            if (loadIntensiveAfterFinish && extensivePage == 1) {
                                loadIntensiveBooks();
                            }
                            extensivePage++;
                            // replace is true only for the first page (the counter is 2 right
                            // after incrementing from 1), so a fresh load replaces the grid while
                            // later pages append.
                            showExtensiveBooks(page, extensivePage == 2);
                        }
                    }

                });
    }

    /**
     * A total of 0 marks the section empty and hides it. Otherwise only unseen ids are kept,
     * counted and passed to the adapter, and the more button is hidden for totals up to 6,
     * pull-down while pages remain, pull-up once the count reaches the total. With total 8 and a
     * first page of 6 new books the count is 6 and pull-down shows; the next page adds 2, the
     * count equals 8, all-loaded is set and the icon becomes pull-up.
     */
    private void showExtensiveBooks(UserBookPage page, boolean replace) {
        if (page.total == 0) {
            extensiveEmpty = true;
            extensiveBooksContainer.setVisibility(View.GONE);
        } else {
            final List<UserBook> books = new ArrayList<>();
            // Observable.from with no scheduler emits synchronously here, so books is complete
            // before its size is read below.
            Observable.from(page.objects).filter(new Func1<UserBook, Boolean>() {

                @Override
                public Boolean call(UserBook book) {
                    return !extensiveBookIds.contains(book.id);
                }
            }).subscribe(new Action1<UserBook>() {
                @Override
                public void call(UserBook book) {
                    books.add(book);
                    extensiveBookIds.add(book.id);
                }
            });

            extensiveEmpty = false;
            extensiveBooksLoading.setVisibility(View.GONE);
            extensiveTotal = page.total;
            extensiveLoadedCount += books.size();
            extensiveMoreButton.setVisibility(View.VISIBLE);

            extensiveBooksContainer.setVisibility(View.VISIBLE);
            extensiveMoreButton.setImageResource(R.drawable.icon_pull_down);
            extensiveBooksAdapter.setBooks(books, replace);
            extensiveBooksTitle.setVisibility(View.VISIBLE);
            extensiveBooksTitle.setText(String.format("泛读（%s本）", page.total));
            if (page.total <= 6) {
                extensiveMoreButton.setVisibility(View.GONE);
            }
            if (extensiveLoadedCount == page.total) {
                extensiveAllLoaded = true;
                // 如果所有加载完，则显示按钮，可以收缩
                if (page.total > 6) {
                    extensiveMoreButton.setVisibility(View.VISIBLE);
                    extensiveMoreButton.setImageResource(R.drawable.icon_pull_up);
                }
            }
        }
    }

    /**
     * On the first load this is the last request of the chain, so its handler also picks list or
     * empty screen and hides the loading indicator.
     */
    private void loadIntensiveBooks() {
        ReadingService.getInstance(getContext()).getUserBooks(intensivePage, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<UserBookPage>() {
                    @Override
                    public void onSuccess(UserBookPage data) {
                        handlePage(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (isActivityAlive()) {
                            showIndicatorError();
                        }
                    }

                    public void handlePage(UserBookPage page) {
                        if (isActivityAlive()) {
                            intensivePage++;
                            // Same first-page rule as the extensive section: replace only when
                            // intensivePage was 1 before this response.
                            showIntensiveBooks(page, intensivePage == 2);
                            // The empty screen appears only when both sections are empty; books in
                            // either section show the list.
                            if (extensiveEmpty && intensiveEmpty) {
                                userBookContainer.setVisibility(View.GONE);
                                noBookContainer.setVisibility(View.VISIBLE);
                            } else {
                                userBookContainer.setVisibility(View.VISIBLE);
                                noBookContainer.setVisibility(View.GONE);
                            }

                            hideIndicator();
                        }
                    }

                });
    }

    /**
     * Mirrors showExtensiveBooks for the intensive section, with the same deduplication, the same
     * threshold of 6 for the more button and the same all-loaded rule.
     */
    private void showIntensiveBooks(UserBookPage page, boolean replace) {
        if (page.total == 0) {
            intensiveEmpty = true;
            intensiveBooksContainer.setVisibility(View.GONE);
        } else {
            final List<UserBook> books = new ArrayList<>();
            Observable.from(page.objects).filter(new Func1<UserBook, Boolean>() {

                @Override
                public Boolean call(UserBook book) {
                    return !intensiveBookIds.contains(book.id);
                }
            }).subscribe(new Action1<UserBook>() {
                @Override
                public void call(UserBook book) {
                    books.add(book);
                    intensiveBookIds.add(book.id);
                }
            });
            intensiveEmpty = false;
            intensiveBooksLoading.setVisibility(View.GONE);
            intensiveTotal = page.total;
            intensiveLoadedCount += books.size();
            intensiveBooksContainer.setVisibility(View.VISIBLE);
            intensiveMoreButton.setVisibility(View.VISIBLE);
            intensiveMoreButton.setImageResource(R.drawable.icon_pull_down);
            intensiveBooksAdapter.setBooks(books, replace);
            intensiveBooksTitle.setVisibility(View.VISIBLE);
            intensiveBooksTitle.setText(String.format("精读（%s本）", page.total));
            if (page.total <= 6) {
                intensiveMoreButton.setVisibility(View.GONE);
            }
            if (intensiveLoadedCount == page.total) {
                intensiveAllLoaded = true;
                // 如果所有加载完，则显示按钮，可以收缩
                if (page.total > 6) {
                    intensiveMoreButton.setVisibility(View.VISIBLE);
                    intensiveMoreButton.setImageResource(R.drawable.icon_pull_up);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extensive_books_more_button:
                toggleExtensiveBooks();
                break;
            case R.id.intensive_books_more_button:
                toggleIntensiveBooks();
                break;
            case R.id.book_library_button:
                // 进入图书馆
                if (listener != null) {
                    listener.onBookLibraryClick();
                }
                break;
        }
    }

    /**
     * Before everything is loaded, a tap shows the section spinner, hides the button and fetches
     * the next page, whose handler brings the button back. Once all are loaded, taps alternate the
     * adapter between showing all books and not, with the icon following.
     */
    private void toggleExtensiveBooks() {
        if (!extensiveAllLoaded) {
            extensiveBooksLoading.setVisibility(View.VISIBLE);
            extensiveMoreButton.setVisibility(View.GONE);
            loadExtensiveBooks(false);
        } else if (extensiveBooksAdapter.isShowingAll()) {
            extensiveBooksAdapter.setShowAll(false);
            extensiveMoreButton.setImageResource(R.drawable.icon_pull_down);
        } else {
            extensiveBooksAdapter.setShowAll(true);
            extensiveMoreButton.setImageResource(R.drawable.icon_pull_up);
        }
    }

    private void toggleIntensiveBooks() {
        if (!intensiveAllLoaded) {
            intensiveBooksLoading.setVisibility(View.VISIBLE);
            intensiveMoreButton.setVisibility(View.GONE);
            loadIntensiveBooks();
        } else if (intensiveBooksAdapter.isShowingAll()) {
            intensiveBooksAdapter.setShowAll(false);
            intensiveMoreButton.setImageResource(R.drawable.icon_pull_down);
        } else {
            intensiveBooksAdapter.setShowAll(true);
            intensiveMoreButton.setImageResource(R.drawable.icon_pull_up);
        }
    }

    /**
     * A reading-mode change discards all loaded data and starts the chained load again.
     */
    public void onEventMainThread(ReadingModeEvent event) {
        if (isActivityAlive()) {
            resetBooks();
        }
    }

    /**
     * Acts only for an id found in a section's id set: that section's total drops by one and its
     * title is rewritten. At zero the section is hidden, while a positive total with an empty
     * adapter restarts paging from page 1 with a fresh count; an intensive total of 3 becomes 2
     * and the title shows 2.
     */
    public void onEventMainThread(BookIdEvent event) {
        if (isActivityAlive()) {
            final long bookId = event.getBookId();

            if (extensiveBookIds.remove(bookId)) {
                extensiveTotal -= 1;
                extensiveBooksTitle.setText(String.format("泛读（%s本）", extensiveTotal));
                if (extensiveTotal <= 0) { // 泛读为0
                    extensiveMoreButton.setVisibility(View.GONE);
                    extensiveBooksTitle.setVisibility(View.GONE);
                    extensiveBooksContainer.setVisibility(View.GONE);
                } else if (extensiveBooksAdapter.isEmpty()) {
                    extensivePage = 1;
                    extensiveLoadedCount = 0;
                    loadExtensiveBooks(false);
                }
            }
            if (intensiveBookIds.remove(bookId)) {
                intensiveTotal -= 1;
                intensiveBooksTitle.setText(String.format("精读（%s本）", intensiveTotal));
                if (intensiveTotal <= 0) { // 精读为0
                    intensiveMoreButton.setVisibility(View.GONE);
                    intensiveBooksTitle.setVisibility(View.GONE);
                    intensiveBooksContainer.setVisibility(View.GONE);
                } else if (intensiveBooksAdapter.isEmpty()) {
                    intensivePage = 1;
                    intensiveLoadedCount = 0;
                    loadIntensiveBooks();
                }
            }

            // A section that never had books keeps total 0, so removing the last book of the other
            // section reaches this branch and switches to the empty screen.
            if (extensiveTotal == 0 && intensiveTotal == 0) {
                // 如果泛读和精读数都为0，直接跳到没有书籍界面
                userBookContainer.setVisibility(View.GONE);
                noBookContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sent to both adapters because the event carries only a book id; unlike the other handlers
     * this one has no isActivityAlive check.
     */
    public void onEventMainThread(BookProgressEvent event) {
        final long bookId = event.getBookId();
        extensiveBooksAdapter.increaseProgress(bookId);
        intensiveBooksAdapter.increaseProgress(bookId);
    }

    /**
     * Every counter, total, flag and id set goes back to its initial value because the handlers
     * rely on page 1 to chain the intensive request and to replace adapter contents, and leftover
     * ids would make the filter drop every returned book.
     */
    private void resetBooks() {
        extensivePage = 1;
        intensivePage = 1;
        extensiveLoadedCount = 0;
        intensiveLoadedCount = 0;
        extensiveTotal = 0;
        intensiveTotal = 0;
        extensiveEmpty = false;
        intensiveEmpty = false;
        intensiveBookIds.clear();
        extensiveBookIds.clear();
        extensiveAllLoaded = false;
        intensiveAllLoaded = false;

        userBookContainer.setVisibility(View.GONE);
        noBookContainer.setVisibility(View.GONE);

        loadExtensiveBooks(true);
    }

    /**
     * Null check guards against calls made before onCreateView has assigned the wrapper.
     */
    private void hideIndicator() {
        if (indicatorWrapper != null) {
            indicatorWrapper.hideIndicator();
        }
    }

    private void showIndicatorError() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showFailureIndicator();
        }
    }

    /**
     * Sets the same public field that callers could also assign directly.
     */
    public void setListener(BookLibraryListener listener) {
        this.listener = listener;
    }
}

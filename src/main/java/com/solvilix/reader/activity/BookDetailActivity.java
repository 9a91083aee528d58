/*
 * Loads one book by id through ArticleService, then showBook fills the header, the tabbed pager
 * and the related-books fragment. Whether the add button shows depends on isUserBook, which starts
 * from the intent and is raised by the loaded trial or purchase flags or by a successful
 * addToUserBooks. Chapter taps come back through onArticleSelected, which picks the intensive or
 * extensive reading screen from the loaded book, so they do nothing until the load succeeds.
 */
package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.BookDetailPagerAdapter;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.ArticleService;
import com.solvilix.reader.common.api.client.BookDetailService;
import com.solvilix.reader.event.ReadingModeEvent;
import com.solvilix.reader.fragment.BookArticlesFragment;
import com.solvilix.reader.fragment.BookRelativeFragment;
import com.solvilix.reader.model.BookArticle;
import com.solvilix.reader.model.BookDetail;
import com.solvilix.reader.model.UserBook;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A book's page: cover, name, author, level and price over the description, chapter list and
 * comments tabs, and the related books. A book not yet on the user's shelf can be added there
 * (free books and paid books alike, as a trial); a chapter opens in the reading screen when the
 * book is bought or the chapter is a trial one.
 */
public class BookDetailActivity extends BaseActivity implements BookArticlesFragment.ArticleSelectListener,
        View.OnClickListener {

    private static final String EXTRA_BOOK_ID = "book_id";
    private static final String EXTRA_IS_USER_BOOK = "is_user_book";

    /**
     * Set to -1 when the intent carries no book id.
     */
    private long bookId;
    /**
     * Null until the first successful load; onArticleSelected checks for this.
     */
    private UserBook book;
    /**
     * Once true it stays true: showBook ORs the loaded flags into it, and addToUserBooks sets it.
     */
    private boolean isUserBook;

    private IndicatorWrapper indicator;
    private Button addButton;

    public static Intent createIntent(Context context, long bookId) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        return intent;
    }

    /** From the reading screen: the book is on the user's shelf. */
    public static Intent createIntent(Context context, long bookId, boolean isUserBook) {
        Intent intent = createIntent(context, bookId);
        intent.putExtra(EXTRA_IS_USER_BOOK, isUserBook);
        return intent;
    }

    /**
     * Only the id is used, because the page loads the book itself.
     */
    public static Intent createIntent(Context context, BookDetail book) {
        return createIntent(context, book.id);
    }

    /**
     * newIntent and start are other routes to the same single-id intent, without the shelf flag.
     */
    public static Intent newIntent(Context context, long bookId) {
        return createIntent(context, bookId);
    }

    public static void start(Context context, long bookId) {
        context.startActivity(createIntent(context, bookId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        bookId = getIntent().getLongExtra(EXTRA_BOOK_ID, -1);
        isUserBook = getIntent().getBooleanExtra(EXTRA_IS_USER_BOOK, false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper_book_detail);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadBook();
            }
        });
        addButton = (Button) findViewById(R.id.book_detail_add);
        addButton.setOnClickListener(this);
        loadBook();
    }

    private void loadBook() {
        // Shown on every call, so a retry from the failure indicator shows loading again.
        indicator.showIndicator();
        ArticleService.getInstance(this)
                .getBook(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<UserBook>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<UserBook>() {
                    @Override
                    public void onSuccess(UserBook data) {
                        showBook(data);
                        indicator.hideIndicator();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        indicator.showFailureIndicator();
                    }
                });
    }

    private void showBook(UserBook data) {
        book = data;
        // A book counts as the user's when the caller said so or when the server reports it as on
        // trial or bought.
        isUserBook = isUserBook || book.userInfo.isTrial || book.userInfo.isPurchased;
        setTitle(book.nameCn);
        ImageLoader.loadBitmap(this, (ImageView) findViewById(R.id.book_detail_cover), book.coverUrl);
        ((TextView) findViewById(R.id.book_detail_name)).setText(book.nameCn);
        ((TextView) findViewById(R.id.book_detail_author)).setText("作者：" + book.author);
        ((TextView) findViewById(R.id.book_detail_grade)).setText("难度：" + book.gradeInfo);
        ((TextView) findViewById(R.id.book_detail_price)).setText(
                book.price == 0 ? "免费" : String.format("%s 贝壳", book.price));
        addButton.setVisibility(isUserBook ? View.GONE : View.VISIBLE);

        ViewPager pager = (ViewPager) findViewById(R.id.book_detail_pager);
        // Keeps up to two pages on each side of the current tab alive, so switching tabs does not
        // rebuild their fragments.
        pager.setOffscreenPageLimit(2);
        // The adapter gets the loaded book, and TabLayout takes its tabs from the adapter's pages.
        pager.setAdapter(new BookDetailPagerAdapter(getSupportFragmentManager(), this, book));
        ((TabLayout) findViewById(R.id.book_detail_tabs)).setupWithViewPager(pager);

        // After the activity is recreated, the fragment manager already holds the related
        // fragment, so a second one is not added.
        if (getSupportFragmentManager().findFragmentById(R.id.book_detail_relative) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.book_detail_relative, BookRelativeFragment.newInstance(book.id))
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.book_detail_add) {
            addToUserBooks();
        }
    }

    /** Puts the book on the user's shelf; the chapter list and my books follow the change. */
    private void addToUserBooks() {
        // The progress dialog is dismissed on success and on failure alike.
        showProgressDialog();
        BookDetailService.getInstance(this)
                .tryBook(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissProgressDialog();
                        // Hides the add button at once instead of reloading the book.
                        isUserBook = true;
                        addButton.setVisibility(View.GONE);
                        showToast("已加入我的书籍");
                        EventBusHelper.post(new ReadingModeEvent(1));
                    }

                    @Override
                    public void onFailure(RespException error) {
                        dismissProgressDialog();
                        // handleException gets the first chance at the error; only an error it
                        // leaves unhandled becomes a toast.
                        if (!handleException(error)) {
                            showToast(error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onArticleSelected(long articleId, List<BookArticle> articles, boolean isPurchase) {
        // Chapter taps made before the book has loaded are ignored.
        if (book == null) {
            return;
        }
        Intent intent;
        // The book's intensity picks the reading screen; both screens get the same name, id,
        // price, chapter id and purchase flag.
        if (book.intensity == UserBook.INTENSITY_TYPE_INTENSIVE) {
            intent = IntensiveReadingActivity.createIntent(this, book.nameCn, book.id, book.price, articleId, isPurchase);
        } else {
            intent = ExtensiveReadingActivity.createIntent(this, book.nameCn, book.id, book.price, articleId, isPurchase);
        }
        startActivity(intent);
    }
}

/*
 * Base screen for reading a book's articles. Subclasses supply the layout inflated into the
 * article container, the book's identity and how an article opens, and this class runs a
 * full-screen overlay of controls around them. showControls makes the toolbar, bottom bar and
 * status-bar cover visible, and hideControls reverses it; the animation callbacks decide when
 * full-screen mode returns. The side menu's article list is fetched once in onCreate and cached in
 * articles. The purchased flag is first read from checkPurchased and later changed by
 * ReadingModeEvent, and it decides which entries open and which bring up the buy dialog. Word
 * size, word filter, pause and night mode taps go through onClick to protected hooks that
 * subclasses override.
 */
package com.solvilix.reader.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.DialogBuilder;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.NightModeUtils;
import com.solvilix.biz.common.util.StatusBarUtil;
import com.solvilix.biz.misc.widget.ActionMenuPopup;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.BookMenuAdapter;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.controller.WordSearchController;
import com.solvilix.reader.event.ReadingModeEvent;
import com.solvilix.reader.event.SimpleEvent;
import com.solvilix.reader.fragment.BookPurchaseFragment;
import com.solvilix.reader.model.BookArticle;
import com.solvilix.reader.session.TextStyle;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class ReadingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Layout resource that onCreate inflates into the article container, attaching it to that
     * container.
     */
    public abstract int getContentLayoutId();

    public abstract String getBookTitle();

    /**
     * Called from the side menu only when the tapped article differs from getCurrentArticleId();
     * isFinished is passed through from the article entry.
     */
    public abstract void openArticle(long articleId, boolean isFinished);

    public abstract long getBookId();

    public abstract int getBookType();

    /**
     * Used both to skip reopening the article already shown and as the current id handed to the
     * menu adapter on every refresh.
     */
    public abstract long getCurrentArticleId();

    /**
     * Read once in onCreate to seed purchased; after that only ReadingModeEvent changes the flag.
     */
    public abstract boolean checkPurchased();

    /**
     * Invoked when the bottom bar's show animation starts, not when it ends.
     */
    public abstract void onControlsShowing();

    /**
     * Invoked when the bottom bar's hide animation starts, before the bar is set to GONE.
     */
    public abstract void onControlsHiding();

    private Toolbar toolbar;
    private ActionMenuPopup actionMenu;
    private WordSearchController searchPanel;
    private IndicatorWrapper indicatorWrapper;
    private IndicatorWrapper bookMenuIndicator;
    private LinearLayout bookMenu;
    private ListView menuList;
    private BookMenuAdapter articleAdapter;
    private LinearLayout bottomContainer;
    private View wordSizeMenu;
    private View lockView;
    private View maskView;

    private Animation slideInFromLeftAnim;
    private Animation slideInFromRightAnim;
    private Animation slideInFromBottomAnim;
    private Animation slideInFromTopAnim;
    private Animation toolbarSlideOutAnim;
    private Animation toolbarSlideInAnim;

    private TextView wordsFilterView;
    private TextView pauseView;
    private TextView nightModeView;
    private RelativeLayout bigSizeButton;
    private RelativeLayout normalSizeButton;
    private RelativeLayout smallSizeButton;
    private View buyButton;
    private AlertDialog buyDialog;

    private View statusBarCover;

    private MenuItem listenAllItem;

    /**
     * Cached copy of the last successful article fetch, kept so ReadingModeEvent can refresh the
     * adapter without reloading.
     */
    private List<BookArticle> articles = new ArrayList<>();
    /**
     * Set by showControls and cleared by hideControls; onBackPressed reads it to decide whether
     * back only closes the overlay.
     */
    private boolean controlsShown = false;

    /**
     * Passed to the menu adapter and checked on every menu tap; false until checkPurchased runs in
     * onCreate.
     */
    private boolean purchased = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_base);
        // Paired with the unregister in onDestroy; the onEventMainThread methods below are the
        // handlers it enables.
        EventBusHelper.register(this);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.article_container);
        LayoutInflater.from(this).inflate(getContentLayoutId(), contentLayout, true);
        indicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        bookMenuIndicator = (IndicatorWrapper) findViewById(R.id.book_menu_indicator);
        bookMenu = (LinearLayout) findViewById(R.id.container_book_menu);
        bottomContainer = (LinearLayout) findViewById(R.id.container_bottom);
        menuList = (ListView) findViewById(R.id.menu_list);
        wordSizeMenu = findViewById(R.id.word_size_menu);
        lockView = findViewById(R.id.lock_view);
        maskView = findViewById(R.id.mask_view);
        wordsFilterView = (TextView) findViewById(R.id.words_filter);
        pauseView = (TextView) findViewById(R.id.pause);
        nightModeView = (TextView) findViewById(R.id.night_mode);
        toolbar = getToolbar();
        lockView.setOnClickListener(this);
        nightModeView.setOnClickListener(this);
        wordsFilterView.setOnClickListener(this);
        pauseView.setOnClickListener(this);
        findViewById(R.id.words_size).setOnClickListener(this);
        findViewById(R.id.book_menu).setOnClickListener(this);
        bigSizeButton = (RelativeLayout) findViewById(R.id.big);
        normalSizeButton = (RelativeLayout) findViewById(R.id.normal);
        smallSizeButton = (RelativeLayout) findViewById(R.id.small);
        bigSizeButton.setOnClickListener(this);
        normalSizeButton.setOnClickListener(this);
        smallSizeButton.setOnClickListener(this);
        // Levels 1, 2 and 3 map to the small, normal and big buttons, the same values onClick
        // later passes to setFontSize.
        int textSizeLevel = TextStyle.getInstance().getTextSizeLevel();
        bigSizeButton.setSelected(textSizeLevel == 3);
        normalSizeButton.setSelected(textSizeLevel == 2);
        smallSizeButton.setSelected(textSizeLevel == 1);
        updateNightModeText();
        searchPanel = new WordSearchController(this);
        articleAdapter = new BookMenuAdapter(this);
        menuList.setAdapter(articleAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BookArticle article = (BookArticle) articleAdapter.getItem(position);
                if (article != null) {
                    // An article is locked only when all three hold: book not purchased, article
                    // not a trial and not finished. A locked tap shows the dialog built by
                    // buildBuyDialog at the end of onCreate; taps cannot arrive before onCreate
                    // returns.
                    if (!purchased && !article.article.isTrial && !article.article.isFinished) {
                        buyDialog.show();
                    } else {
                        // Unlocked taps always close the overlay, even when the chosen article is
                        // already open.
                        hideControls();
                        if (article.article.id != getCurrentArticleId()) {
                            openArticle(article.article.id, article.article.isFinished);
                        }
                    }
                }
            }
        });
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                retryLoad();
            }
        });
        // Must run before setupActionMenu, which hides the buy entry from this value, and before
        // loadArticles, whose callback hands it to the adapter.
        purchased = checkPurchased();
        setTitle(getBookTitle());
        hideActionBar();
        setupActionMenu();
        loadAnimations();
        // Needs toolbar and searchPanel, both assigned above, because it copies the toolbar
        // margins into the search panel.
        initWindowLayout();
        loadArticles();
        buildBuyDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_intensive, menu);
        listenAllItem = menu.findItem(R.id.listen_all);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Home with no search box showing goes to home(); home while the box is showing falls
        // through to the branch below and dismisses it.
        if (item.getItemId() == android.R.id.home && (searchPanel == null || !searchPanel.isShowing())) {
            home();
        } else if (item.getItemId() == R.id.more) {
            showActionMenu();
        } else if (item.getItemId() == R.id.search) {
            if (searchPanel != null) {
                searchPanel.attachTo(findViewById(R.id.search));
            }
        } else if (item.getItemId() == android.R.id.home) {
            if (searchPanel != null && searchPanel.isShowing()) {
                searchPanel.dismiss();
            } else {
                finish();
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void buildBuyDialog() {
        // The positive button closes this dialog and then opens the purchase fragment; the
        // negative button has no listener, so it only closes the dialog.
        buyDialog = DialogBuilder.newBuilder(this)
                .setMessage("\n阅读该章节请先购买本书完整版\n")
                .setPositiveButton("购买", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showBuyFragment();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    @SuppressLint("NewApi")
    private void initWindowLayout() {
        RelativeLayout.LayoutParams toolbarLp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // The window is laid out under the status bar, so the toolbar is pushed down by the bar's
        // height to stay visible.
        toolbarLp.topMargin = StatusBarUtil.getStatusBarHeight(this);
        toolbar.setLayoutParams(toolbarLp);
        // The search panel gets the same margins so it lines up with the toolbar.
        searchPanel.setMargins(toolbarLp.leftMargin, toolbarLp.topMargin, toolbarLp.rightMargin, toolbarLp.bottomMargin);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // With a navigation bar, the indicator is padded by the bar's height and a black strip is
        // placed over it, so content does not sit under the bar.
        if (hasNavigationBar(getWindowManager())) {
            int left = indicatorWrapper.getPaddingLeft();
            int top = indicatorWrapper.getPaddingTop();
            int right = indicatorWrapper.getPaddingRight();
            int bottom = StatusBarUtil.getNavigationBarHeight(this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            indicatorWrapper.setPadding(left, top, right, bottom);
            addBottomPaddingView();
        }
        // Black strip the height of the status bar, kept GONE until showControls, so the status
        // bar has a solid backdrop while the full-screen flag is cleared.
        statusBarCover = new View(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(this));
        params.gravity = Gravity.TOP;
        statusBarCover.setLayoutParams(params);
        statusBarCover.setBackgroundColor(Color.BLACK);
        statusBarCover.setVisibility(View.GONE);
        ((ViewGroup) getWindow().getDecorView()).addView(statusBarCover);
    }

    private void setupActionMenu() {
        actionMenu = new ActionMenuPopup(this);
        // Kept in a field so the purchase handler can hide it later; hidden here at once if the
        // book is already purchased.
        buyButton = actionMenu.addItem(R.drawable.icon_buy_cart, "购买");
        final View detailButton = actionMenu.addItem(R.drawable.icon_book_detail, "书籍详情");
        if (purchased) {
            buyButton.setVisibility(View.GONE);
        }
        actionMenu.setOnItemClickListener(new ActionMenuPopup.ActionMenuListener() {
            @Override
            public void onItemClick(View v) {
                if (v == buyButton) {
                    showBuyFragment();
                } else if (v == detailButton) {
                    startActivity(BookDetailActivity.createIntent(ReadingActivity.this, getBookId(), true));
                }
            }
        });
    }

    private void loadAnimations() {
        slideInFromLeftAnim = AnimationUtils.loadAnimation(this, R.anim.translate_from_left_to_right);
        slideInFromRightAnim = AnimationUtils.loadAnimation(this, R.anim.translate_from_right_to_left);
        slideInFromBottomAnim = AnimationUtils.loadAnimation(this, R.anim.translate_from_bottom_to_top);
        slideInFromTopAnim = AnimationUtils.loadAnimation(this, R.anim.translate_from_top_to_bottom);
        toolbarSlideInAnim = AnimationUtils.loadAnimation(this, R.anim.translate_toolbar_from_bottom_to_top);
        toolbarSlideOutAnim = AnimationUtils.loadAnimation(this, R.anim.translate_toolbar_from_top_to_bottom);
    }

    private void updateNightModeText() {
        if (!NightModeUtils.isNightMode()) {
            nightModeView.setText("夜间模式");
        } else {
            nightModeView.setText("日间模式");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code that onClick uses to open WordFilterActivity. The both-changed
        // result runs the filter hook first and then the word size hook.
        if (requestCode == 17) {
            if (resultCode == WordFilterActivity.RESULT_SWITCH_CHANGED) {
                onFilterChanged();
            } else if (resultCode == WordFilterActivity.RESULT_CATEGORY_CHANGED) {
                onWordSizeChanged();
            } else if (resultCode == WordFilterActivity.RESULT_BOTH_CHANGED) {
                onFilterChanged();
                onWordSizeChanged();
            }
        }
    }

    /**
     * Black strip the height of the navigation bar, pinned to the bottom of the decor view; it is
     * added once and never removed.
     */
    private void addBottomPaddingView() {
        View view = new View(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, StatusBarUtil.getNavigationBarHeight(this));
        params.gravity = Gravity.BOTTOM;
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.BLACK);
        ((ViewGroup) getWindow().getDecorView()).addView(view);
    }

    private void showActionMenu() {
        if (actionMenu != null) {
            // Anchored at the top right of the window and offset down by the status bar height, so
            // it opens just below the status bar.
            actionMenu.show(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, StatusBarUtil.getStatusBarHeight(this));
        }
    }

    private void showActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    private void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public void showControls() {
        controlsShown = true;
        lockView.setVisibility(View.VISIBLE);
        statusBarCover.setVisibility(View.VISIBLE);
        showToolbar();
        showBottomBar();
        // Clearing full screen makes the status bar appear while the controls are up; hideToolbar
        // adds the flag back when its animation ends.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideControls() {
        controlsShown = false;
        lockView.setVisibility(View.GONE);
        hideToolbar();
        hideBottomBar();
        // The menu is cleared and hidden at once, with no slide, so any running animation is cut
        // off before the overlay closes.
        bookMenu.clearAnimation();
        bookMenu.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        wordSizeMenu.setVisibility(View.GONE);
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    public void showLoading() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showIndicator();
        }
    }

    public void showContent() {
        if (indicatorWrapper != null) {
            indicatorWrapper.hideIndicator();
        }
    }

    public void showEmpty() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showEmptyIndicator();
        }
    }

    private void showBookMenu() {
        maskView.setVisibility(View.VISIBLE);
        bookMenu.setVisibility(View.VISIBLE);
        // Visibility is set before the slide starts, so the menu and the dimming mask are shown
        // from the first frame.
        bookMenu.startAnimation(slideInFromLeftAnim);
    }

    private void hideBookMenu() {
        // Each call replaces the listener on this shared animation. The menu stays VISIBLE during
        // the slide and only goes GONE, together with the mask, in onAnimationEnd.
        slideInFromRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bookMenu.clearAnimation();
                bookMenu.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bookMenu.startAnimation(slideInFromRightAnim);
        bookMenu.setVisibility(View.VISIBLE);
    }

    private void showBottomBar() {
        // Setting this listener replaces any earlier one, so onControlsShowing runs once per
        // showBottomBar call, at animation start.
        slideInFromBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                onControlsShowing();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomContainer.startAnimation(slideInFromBottomAnim);
        bottomContainer.setVisibility(View.VISIBLE);
    }

    private void hideBottomBar() {
        // The bar is kept VISIBLE while it slides and only goes GONE at animation end;
        // onControlsHiding fires at animation start.
        slideInFromTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                onControlsHiding();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomContainer.clearAnimation();
                bottomContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomContainer.startAnimation(slideInFromTopAnim);
        bottomContainer.setVisibility(View.VISIBLE);
    }

    /** Looks a word up the way the search box does; the result opens the word page. */
    public void searchWord(String word) {
        searchPanel.searchWord(word);
    }

    /** Hides the word search box; true if it was showing. */
    protected boolean dismissWordSearch() {
        // Returns true only when the box was showing and has just been dismissed.
        if (searchPanel.isShowing()) {
            searchPanel.dismiss();
            return true;
        }
        return false;
    }

    public boolean isToolbarVisible() {
        return getSupportActionBar() != null && getSupportActionBar().isShowing();
    }

    public void showToolbar() {
        // The action bar is shown right away while the toolbar animates in.
        toolbar.startAnimation(toolbarSlideOutAnim);
        showActionBar();
    }

    public void hideToolbar() {
        // The action bar is kept showing during the slide; only at animation end does the window
        // return to full screen, the status-bar cover go GONE and the action bar hide. Because of
        // that order, isToolbarVisible stays true until the animation finishes.
        toolbarSlideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                statusBarCover.setVisibility(View.GONE);
                toolbar.clearAnimation();
                hideActionBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toolbar.startAnimation(toolbarSlideInAnim);
        showActionBar();
    }

    /**
     * Runs when the content indicator reports a failure. It does nothing by default; subclasses
     * override it to reload.
     */
    protected void retryLoad() {

    }

    protected void onFilterChanged() {

    }

    protected void onWordSizeChanged() {

    }

    /**
     * Receives 1 for small, 2 for normal and 3 for big, from the size buttons in onClick. It does
     * nothing by default.
     */
    protected void setFontSize(int size) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.book_menu) {
            toggleBookMenu();
        } else if (v.getId() == R.id.pause) {
            onPauseClick();
        } else if (v.getId() == R.id.night_mode) {
            toggleNightMode();
        } else if (v.getId() == R.id.words_filter) {
            final Intent intent = new Intent(this, WordFilterActivity.class);
            // Request code 17 is matched in onActivityResult to read which filter settings
            // changed.
            startActivityForResult(intent, 17);
        } else if (v.getId() == R.id.words_size) {
            toggleWordSizeMenu();
        } else if (v.getId() == R.id.lock_view) {
            hideControls();
        } else if (v.getId() == R.id.big) {
            // Each size button clears the other two and selects itself, so exactly one stays
            // selected. It then applies its level and closes the overlay.
            smallSizeButton.setSelected(false);
            normalSizeButton.setSelected(false);
            v.setSelected(true);
            setFontSize(3);
            hideControls();
        } else if (v.getId() == R.id.normal) {
            smallSizeButton.setSelected(false);
            bigSizeButton.setSelected(false);
            v.setSelected(true);
            setFontSize(2);
            hideControls();
        } else if (v.getId() == R.id.small) {
            bigSizeButton.setSelected(false);
            normalSizeButton.setSelected(false);
            v.setSelected(true);
            setFontSize(1);
            hideControls();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: first an open search box, then visible controls, then
        // the normal activity back behaviour.
        if (searchPanel != null && searchPanel.isShowing()) {
            searchPanel.dismiss();
        } else if (isControlsShown()) {
            hideControls();
        } else {
            super.onBackPressed();
        }
    }

    private void toggleBookMenu() {
        // Only GONE and VISIBLE are handled, so a menu left INVISIBLE ignores the toggle.
        if (bookMenu.getVisibility() == View.GONE) {
            showBookMenu();
        } else if (bookMenu.getVisibility() == View.VISIBLE) {
            hideBookMenu();
        }
    }

    private void toggleWordSizeMenu() {
        if (wordSizeMenu.getVisibility() == View.GONE) {
            wordSizeMenu.setVisibility(View.VISIBLE);
        } else {
            wordSizeMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Pause button hook; it does nothing by default.
     */
    protected void onPauseClick() {

    }

    private void loadArticles() {
        // The menu's own indicator spins during the fetch and is hidden on both success and
        // failure.
        bookMenuIndicator.showIndicator();
        ReadingService.getInstance(this).getBookArticles(getBookId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<BookArticle>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<BookArticle>>() {
                    @Override
                    public void onSuccess(List<BookArticle> data) {
                        onArticlesLoaded(data);
                    }

                    private void onArticlesLoaded(List<BookArticle> data) {
                        // The cache is replaced rather than appended, so a later ReadingModeEvent
                        // refresh uses exactly this list.
                        articles.clear();
                        articles.addAll(data);
                        articleAdapter.setArticles(data, getCurrentArticleId(), purchased);
                        bookMenuIndicator.hideIndicator();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        bookMenuIndicator.hideIndicator();
                        // A failure is passed to handleException first; the raw message is shown
                        // as a toast only when that call returns false.
                        if (!handleException(error)) {
                            showErrorToast(error.getMessage());
                        }
                    }
                });
    }

    public boolean hasNavigationBar(WindowManager wm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // the usable area is smaller than the real display when a navigation bar takes space
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            int realHeight = dm.heightPixels;
            int realWidth = dm.widthPixels;
            DisplayMetrics dm2 = new DisplayMetrics();
            display.getMetrics(dm2);
            int displayHeight = dm2.heightPixels;
            int displayWidth = dm2.widthPixels;
            // For example, a real height of 1920 and a usable height of 1794 gives a difference of
            // 126 > 0, so a navigation bar is assumed; equal sizes give false.
            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            // Before API 17, real metrics are not available, so the method guesses instead: a bar
            // is assumed when the device has neither a permanent menu key nor a hardware back key.
            return !ViewConfiguration.get(this).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        }
    }

    protected void setWordsFilterVisible(boolean visible) {
        if (visible) {
            wordsFilterView.setVisibility(View.VISIBLE);
        } else {
            wordsFilterView.setVisibility(View.GONE);
        }
    }

    protected void setPauseVisible(boolean visible) {
        if (visible) {
            pauseView.setVisibility(View.VISIBLE);
        } else {
            pauseView.setVisibility(View.GONE);
        }
    }

    private void showBuyFragment() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any fragment still held under the "dialog" tag is removed in the same transaction, so
        // repeated taps do not stack purchase dialogs.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets the back key close the purchase dialog.
        ft.addToBackStack(null);
        final BookPurchaseFragment fragment = BookPurchaseFragment.newInstance(getBookId(), getBookTitle(), getBookType());
        fragment.setListener(new BookPurchaseFragment.PurchaseListener() {
            @Override
            public void onClose() {
                // The event is posted only if the fragment reports a purchase when it closes;
                // onEventMainThread(ReadingModeEvent) below receives it and updates this screen.
                if (fragment.isPurchased()) EventBusHelper.post(new ReadingModeEvent(2));
            }
        });
        fragment.show(ft, "dialog");
    }

    public void onEventMainThread(ReadingModeEvent event) {
        // The mode-two branch unlocks the menu from the cached articles, hides the buy entry and
        // sets purchased. The mode-one branch refreshes the menu as unpurchased and clears the
        // flag.
        if (event.isModeTwo()) {
            articleAdapter.setArticles(articles, getCurrentArticleId(), true);
            buyButton.setVisibility(View.GONE);
            purchased = true;
        } else if (event.isModeOne()) {
            articleAdapter.setArticles(articles, getCurrentArticleId(), false);
            purchased = false;
        }
    }

    public void onEventMainThread(SimpleEvent event) {
        // Any SimpleEvent closes this screen, whatever its contents.
        finish();
    }

    protected void setListenAllVisible(boolean visible) {
        // The item exists only after onCreateOptionsMenu has run, so earlier calls have no effect.
        if (listenAllItem != null) {
            listenAllItem.setVisible(visible);
        }
    }

    /**
     * A one-button message dialog whose button has no listener, so tapping it only closes the
     * dialog.
     */
    protected void showMessageDialog(String message) {
        DialogBuilder.newBuilder(this)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}

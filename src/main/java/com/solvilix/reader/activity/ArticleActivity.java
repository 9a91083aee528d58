/*
 * Displays one article of a book for reading and coordinates the reader, toolbar and word-lookup
 * fragments around it. Loading runs as a chain: fetchArticleContent stores the content,
 * fetchMatchAll and then fetchMatchUnlearned fill the shared RenderContext, and only then is the
 * content handed to the SpanReader. onLoadFinish then clears the indicator and paints the matches.
 * The action bar and toolbar fragment are shown or hidden together, with mIsOverlay recording
 * which. Read history is saved before leaving or switching chapters, and finishing reading leads
 * to the review screen.
 */
package com.solvilix.reader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.WindowCompat;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.commons.reader.activity.ArticleReviewActivity;
import com.solvilix.commons.reader.model.ArticleContent;
import com.solvilix.commons.reader.model.Match;
import com.solvilix.commons.reader.model.WordGroup;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;
import com.solvilix.model.Word;
import com.solvilix.reader.R;
import com.solvilix.commons.reader.text.RenderContext;
import com.solvilix.reader.fragment.ReadToolbarFragment;
import com.solvilix.reader.fragment.SpanReader;
import com.solvilix.reader.fragment.WordFragment;
import com.solvilix.reader.model.ArticleInfo;
import com.solvilix.reader.model.BookDetail;
import com.solvilix.reader.model.PaintRenderInfo;
import com.solvilix.reader.utils.BookStatusUtil;
import com.solvilix.reader.utils.RenderArticleUtil;
import com.solvilix.util.Misc;
import com.solvilix.widget.IndicatorWrapper;
import com.solvilix.widget.VerticalSlidingPanel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as holder for the reader, word and toolbar fragments. They reach the shared RenderContext,
 * the current article id and the SpanReader through it, and they report selection, loading and
 * button events back to it.
 */
public class ArticleActivity extends ReaderActivity implements ReaderHolder, WordFragment.FragmentHolder, ReadToolbarFragment.FragmentHolder {

    /**
     * Used only as the request code for SettingActivity, and matched again in onActivityResult.
     */
    private static final int MENU_ITEM_SETTING = 100;

    private VerticalSlidingPanel mSlidingPanel;
    private ImageButton mDragPanel;

    private IndicatorWrapper mIndicatorWrapper;

    /**
     * Text presets filled by buildPaintRenderInfo: index 0 is small, 1 is medium and 2 is large.
     */
    private PaintRenderInfo[] mPaintRenderInfoArr = new PaintRenderInfo[3];
    /**
     * The preset passed to the SpanReader on every render. It is set to the medium entry in
     * buildPaintRenderInfo.
     */
    private PaintRenderInfo mCurPaintRenderInfo;
    /**
     * True while the action bar and toolbar are shown, and fireOverlap reads it to decide which
     * way to toggle. It changes only when the toolbar fragment exists.
     */
    private boolean mIsOverlay = true;

    /**
     * Parsed from the intent's "info" JSON. Its articleId is replaced when another chapter is
     * picked from the category popup.
     */
    private ArticleInfo mArticleInfo;
    /**
     * Set only by a successful content fetch. finishReading and gotoArticleReview read it, so they
     * rely on a load having completed.
     */
    private ArticleContent mArticleContent;
    /**
     * Shared with the fragments through getRenderContext. It holds the learned and unlearned match
     * lists and asks for the render switches through its callback.
     */
    private RenderContext mRenderContext;

    /**
     * Built once in onCreate from the category list and reused for every show.
     */
    private PopupWindow mPopupMenuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView. The overlay bar floats over the
        // content, so hiding it does not relayout the text. The base onCreate already installs
        // the action bar, so the request comes before it.
        supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // 在setContentView之后设置actionbar相关属性
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        mSlidingPanel = (VerticalSlidingPanel) findViewById(R.id.sliding_layout);
        mSlidingPanel.setCoveredFadeColor(getResources().getColor(android.R.color.transparent));
        mSlidingPanel.setPanelSlideListener(new WordPanelSlideListener());
        mDragPanel = (ImageButton) findViewById(R.id.drag);
        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);

        mRenderContext = new RenderContext();
        // Each query reads the current switch values through RenderArticleUtil, so the answers
        // follow the settings at the moment they are asked.
        mRenderContext.setCallback(new RenderContext.Callback() {
            @Override
            public boolean renderUnlearnedIsOn() {
                return RenderArticleUtil.isRenderUnlearnedOn(ArticleActivity.this);
            }

            @Override
            public boolean renderLearnedIsOn() {
                return RenderArticleUtil.isRenderLearnedOn(ArticleActivity.this);
            }
        });

        // The presets must exist before the first render. showActionBarOverlay sets mIsOverlay
        // only if the toolbar fragment is already attached.
        buildPaintRenderInfo();
        showActionBarOverlay();

        // The intent must carry the "info" extra written by createIntent. The category menu is
        // built from its list before the first article is fetched.
        mArticleInfo = Model.fromJson(getIntent().getStringExtra("info"), ArticleInfo.class);
        createCategoryMenu(mArticleInfo.cateoryList);

        fetchArticleContent(mArticleInfo.articleId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_article, menu);
        return true;
    }

    /**
     * Home saves read history before finishing. The detail item opens the book detail screen and
     * closes this one, and the category item toggles the chapter popup. Any other item goes to the
     * base class, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean succ = true;
        if (item.getItemId() == android.R.id.home) {
            saveReadHistory();
            finish();
        } else if (item.getItemId() == R.id.detail) {
            startActivity(BookDetailActivity.createIntent(ArticleActivity.this, new BookDetail(mArticleInfo.userBook)));
            finish();
        } else if (item.getItemId() == R.id.category) {
            showBookCategoryMenu();
        } else {
            succ = super.onOptionsItemSelected(item);
        }
        return succ;
    }

    /**
     * Swaps the drag handle icon by panel state: pull-down when fully expanded, pull when partly
     * expanded. It also hides the keyboard once the panel is dismissed.
     */
    private class WordPanelSlideListener extends VerticalSlidingPanel.SimplePanelSlideListener {
        @Override
        public void onPanelFullExpanded(View panel) {
            mDragPanel.setImageResource(R.drawable.ic_pull_down);
        }

        @Override
        public void onPanelExpanded(View panel) {
            mDragPanel.setImageResource(R.drawable.ic_pull);
        }

        @Override
        public void onPanelDismissed(View panel) {
            hideSoftKeyboard();
        }
    }

    /**
     * Each preset reads integer pixel sizes, widened to float, and passes them to the constructor
     * in the order text size, line space, paragraph space.
     */
    private void buildPaintRenderInfo() {
        // 小号
        float lineSpace = getResources().getDimensionPixelSize(R.dimen.reader_small_linespace);
        float paraSpace = getResources().getDimensionPixelSize(R.dimen.reader_small_paraspace);
        float textSize = getResources().getDimensionPixelSize(R.dimen.reader_small_textsize);
        mPaintRenderInfoArr[0] = new PaintRenderInfo(textSize, lineSpace, paraSpace);
        // 中号
        lineSpace = getResources().getDimensionPixelSize(R.dimen.reader_mid_linespace);
        paraSpace = getResources().getDimensionPixelSize(R.dimen.reader_mid_paraspace);
        textSize = getResources().getDimensionPixelSize(R.dimen.reader_mid_textsize);
        mPaintRenderInfoArr[1] = new PaintRenderInfo(textSize, lineSpace, paraSpace);
        // 大号
        lineSpace = getResources().getDimensionPixelSize(R.dimen.reader_large_linespace);
        paraSpace = getResources().getDimensionPixelSize(R.dimen.reader_large_paraspace);
        textSize = getResources().getDimensionPixelSize(R.dimen.reader_large_textsize);
        mPaintRenderInfoArr[2] = new PaintRenderInfo(textSize, lineSpace, paraSpace);

        // 默认中号
        mCurPaintRenderInfo = mPaintRenderInfoArr[1];
    }

    private boolean isShowOverlay() {
        return mIsOverlay;
    }


    /**
     * Shows the action bar and toolbar fragment together. It does nothing while finishing or when
     * the toolbar fragment is absent, and then leaves mIsOverlay unchanged.
     */
    private void showActionBarOverlay() {
        if (isFinishing()) {
            return;
        }

        // 工具栏Fragment可能不存在，先判断一下
        Fragment toolbar = getSupportFragmentManager().findFragmentById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }

        // Closing the word panel first also restores the toolbar's container through
        // dismissWordFragment.
        dismissWordFragment();
        getSupportActionBar().show();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.show(toolbar);
        // commitAllowingStateLoss lets this run from network callbacks after the state has been
        // saved without throwing, though the change may then be lost.
        trans.commitAllowingStateLoss();
        mIsOverlay = true;
    }

    /**
     * Mirrors showActionBarOverlay, adding a fade animation on the toolbar and leaving the word
     * panel alone.
     */
    private void hideActionBarOverlay() {
        if (isFinishing()) {
            return;
        }

        // 工具栏Fragment可能不存在，先判断一下
        Fragment toolbar = getSupportFragmentManager().findFragmentById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }

        getSupportActionBar().hide();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        trans.hide(toolbar);
        trans.commitAllowingStateLoss();
        mIsOverlay = false;
    }

    /**
     * Toggles the bars from the stored flag. Example: after a load, onLoadFinish has hidden them,
     * so the first tap shows them and the second hides them again.
     */
    public void fireOverlap() {
        if (isShowOverlay()) {
            hideActionBarOverlay();
        } else {
            showActionBarOverlay();
        }
    }

    /**
     * Same toggle with the View parameter a layout onClick handler needs. The view is ignored.
     */
    public void fireOverlap(View v) {
        fireOverlap();
    }

    /**
     * Rows carry their list index as an Integer tag, and the untagged header row is ignored. Only
     * readable chapters get this listener, yet canRead is checked again here.
     */
    private View.OnClickListener mOnCategoryItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                int idx = (Integer) v.getTag();
                ArticleInfo.Category cate = mArticleInfo.cateoryList.get(idx);
                if (cate.canRead) {
                    mPopupMenuWindow.dismiss();
                    // History is saved while the reader still holds the old article, before
                    // articleId is replaced and the new content is fetched.
                    saveReadHistory();
                    mArticleInfo.articleId = cate.articleId;
                    fetchArticleContent(cate.articleId);
                }
            }

        }
    };


    /**
     * Ids of zero or less are ignored before the indicator is shown. The annotation request starts
     * at once, alongside the content request, and is not part of the chain.
     */
    private void fetchArticleContent(final long articleId) {
        if (articleId <= 0) {
            return;
        }

        showIndicator();
        mClient.articleContent(this, articleId, new ModelResponseHandler<ArticleContent>(ArticleContent.class) {

            @Override
            public void onSuccess(int i, ArticleContent articleContent) {
                // A null body ends the load with only the indicator hidden, and nothing is
                // rendered.
                if (articleContent != null) {
                    mArticleContent = articleContent;
                    // The Chinese title comes from the category entry whose id matches,
                    // overwriting the server value. With no match, the server value stays.
                    if (mArticleInfo != null && mArticleInfo.cateoryList != null) {
                        for (ArticleInfo.Category cate : mArticleInfo.cateoryList) {
                            if (cate.articleId == articleId) {
                                mArticleContent.titleCn = cate.title;
                                break;
                            }
                        }
                    }

                    // The indicator stays up here and is cleared in onLoadFinish.
                    fetchMatchAll(articleId);
                } else {
                    hideIndicator();
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement response) {
                hideIndicator();
                if (!handleCommonException(error)) {
                    showToast(error.getMessage());
                }
            }
        });

        fetchAnnotation(articleId);
    }

    /**
     * Fetches learned matches. A failure stores an empty list so the chain still reaches
     * rendering, while a successful null leaves the earlier list in place. Either way the
     * unlearned fetch follows.
     */
    private void fetchMatchAll(final long articleId) {
        mClient.matchAll(this, articleId, new ModelResponseHandler<Match>(Match.class) {

            @Override
            public void onSuccess(int i, List<Match> matches) {
                if (matches != null) {
                    mRenderContext.setLearnedList(matches);
                }

                fetchMatchUnlearned(articleId);
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement response) {
                mRenderContext.setLearnedList(new ArrayList<Match>());
                fetchMatchUnlearned(articleId);
            }
        });

    }

    /**
     * Last link of the chain: it renders mArticleContent on success or failure, with an empty
     * unlearned list substituted on failure.
     */
    private void fetchMatchUnlearned(final long articleId) {
        mClient.matchUnlearned(this, articleId, new ModelResponseHandler<Match>(Match.class) {

            @Override
            public void onSuccess(int i, List<Match> matches) {
                if (matches != null) {
                    mRenderContext.setUnlearnedList(matches);
                }
                renderContent(mArticleContent);
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement response) {
                mRenderContext.setUnlearnedList(new ArrayList<Match>());
                renderContent(mArticleContent);
            }
        });

    }

    /**
     * 获取文章的注解
     */
    private void fetchAnnotation(final long articleId) {
        // Only a non-empty result is passed to WordGroup.buildWordGroup. No onFailure is
        // overridden, so failures fall to the handler's default.
        mClient.articleAnnotation(this, articleId, new ModelResponseHandler<WordGroup>(WordGroup.class) {

            @Override
            public void onSuccess(int i, List<WordGroup> worldGroups) {
                if (worldGroups != null && worldGroups.size() > 0) {
                    WordGroup.buildWordGroup(worldGroups);
                }
            }
        });
    }

    /**
     * 交给SpanReader渲染文章内容
     */
    private void renderContent(ArticleContent articleContent) {
        // Skipped when the reader fragment is not attached. The current text preset goes along
        // with the content.
        SpanReader fragment = getSpanReader();
        if (fragment != null) {
            fragment.renderContent(articleContent, mCurPaintRenderInfo);
        }
    }

    /**
     * Repaints matches without reloading the content, then refreshes the toolbar counts. It runs
     * after a load and when a settings switch changes.
     */
    private void renderMatch() {
        SpanReader fragment = getSpanReader();
        if (fragment != null) {
            fragment.renderMatch();
        }
        renderMatchCount();
    }

    private void renderMatchCount() {
        ReadToolbarFragment fragment = (ReadToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbar);
        if (fragment != null) {
            fragment.renderData();
        }
    }

    /**
     * Reached through the holder interface when loading ends. The bars are hidden for reading, the
     * indicator shown by fetchArticleContent is cleared, and the matches are painted.
     */
    @Override
    public void onLoadFinish() {
        hideActionBarOverlay();
        hideIndicator();
        renderMatch();
    }

    /**
     * Returns the current id, which changes after another chapter is chosen.
     */
    @Override
    public long getArticleId() {
        return mArticleInfo.articleId;
    }

    private void showIndicator() {
        mIndicatorWrapper.showIndicator();
    }

    private void hideIndicator() {
        mIndicatorWrapper.hideIndicator();
    }

    private void saveReadHistory() {
        SpanReader spanFragment = getSpanReader();
        if (spanFragment != null) {
            spanFragment.save();
        }
    }

    /**
     * When the word panel is open, back only closes it. The next back saves history and leaves.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingPanel != null && !mSlidingPanel.isDismiss()) {
            dismissWordFragment();
        } else {
            saveReadHistory();
            super.onBackPressed();
        }
    }

    @Override
    public SpanReader getSpanReader() {
        return (SpanReader) getSupportFragmentManager().findFragmentById(R.id.reader);
    }

    @Override
    public RenderContext getRenderContext() {
        return mRenderContext;
    }

    /**
     * Called from the word panel's arrow: when expanded, the top back stack entry is popped at
     * once; otherwise the panel is closed.
     */
    @Override
    public void onArrowButtonClick(boolean isExpanded) {
        if (isExpanded) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            dismissWordFragment();
        }
    }

    /**
     * Text selected in the reader hides the bars and switches the word fragment to quick mode. The
     * fragment looks the text up, and the panel opens with expandPane rather than fullExpandPane.
     * Without the word fragment, only the bars are hidden.
     */
    @Override
    public void onChoice(String choice) {
        hideActionBarOverlay();
        WordFragment fragment = (WordFragment) getSupportFragmentManager().findFragmentById(R.id.wordview);
        if (fragment != null) {
            fragment.makeSureInModeQuick();
            fragment.queryWord(choice);
            mSlidingPanel.expandPane();
        }
    }

    /**
     * Toggles the bars from their current state rather than forcing them shown, then closes the
     * panel.
     */
    @Override
    public void onCancelChoice() {
        fireOverlap();
        dismissWordFragment();
    }

    /**
     * 完成阅读
     */
    @Override
    public void finishReading(long millis) {
        // An already finished article skips the time check and the server call.
        if (mArticleContent.isFinished) {
            gotoArticleReview();
            return;
        }
        // Example: 95500 ms gives 95 s, logged as 1分35. With minUsedSeconds 180, 95 < 180, so the
        // hint dialog shows 3 and 0.
        long usedSeconds = millis / 1000;
        d("reading used time: " + usedSeconds / 60 + "分" + usedSeconds % 60);
        if (usedSeconds < mArticleContent.minUsedSeconds) {
            int mins = mArticleContent.minUsedSeconds / 60;
            int secons = mArticleContent.minUsedSeconds % 60;
            String content = String.format(getString(R.string.ph_keep_reading_hint, mins, secons));
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(content)
                    .setPositiveButton(getString(R.string.ok), null)
                    .create();
            dialog.show();
        } else {
            //完成阅读
            showProgressDialog();
            // Reports seconds, not milliseconds. On success BookStatusUtil is notified before
            // moving to the review. On failure the user stays here and can finish again.
            mClient.finishReading(this, mArticleInfo.articleId, "", usedSeconds, new DataResponseHandler() {

                @Override
                public void onSuccess(int i, JsonElement json) {
                    dismissProgressDialog();
                    BookStatusUtil.notifyStatusChanged(getApplicationContext());
                    gotoArticleReview();
                }

                @Override
                public void onFailure(ModelResponseException error, JsonElement response) {
                    dismissProgressDialog();
                    if (!handleCommonException(error)) {
                        showToast(error.getMessage());
                    }
                }
            });
        }
    }

    private void gotoArticleReview() {
        // Falls back to the English title when the Chinese one is blank. The id is narrowed to int
        // for the review intent, and this activity finishes so back does not return to it.
        String cnTitle = StringUtils.isNotBlank(mArticleContent.titleCn) ? mArticleContent.titleCn : mArticleContent.titleEn;
        Intent intent = ArticleReviewActivity.createIntent(ArticleActivity.this,
                (int) mArticleInfo.articleId,
                "",
                "", mArticleContent.originalUrl, cnTitle);
        startActivity(intent);
        finish();
    }

    /**
     * Closes the word panel and asks the toolbar fragment, if present, to show its container
     * again.
     */
    private void dismissWordFragment() {
        mSlidingPanel.dismissPane();
        ReadToolbarFragment fragment = (ReadToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbar);
        if (fragment != null) {
            fragment.showContainer();
        }
    }

    /**
     * Hides only the toolbar fragment, leaving the action bar and mIsOverlay as they are.
     */
    private void dissmissToolFragment() {
        Fragment toolbar = getSupportFragmentManager().findFragmentById(R.id.toolbar);
        if (toolbar != null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            trans.hide(toolbar);
            trans.commitAllowingStateLoss();
        }
    }

    @Override
    public void onWordAdded(Word word) {

    }

    private void hideSoftKeyboard() {
        View view = findViewById(R.id.flag);
        Misc.forceHideSoftKeyboard(this, view);
    }

    /**
     * Search opens the panel fully in query mode, sets the toolbar button to its down state, and
     * hides the bars.
     */
    @Override
    public void onSearchButtonClick() {
        WordFragment fragment = (WordFragment) getSupportFragmentManager().findFragmentById(R.id.wordview);
        if (fragment != null) {
            fragment.makeSureInModeQuery();
        }
        ReadToolbarFragment toolbar = (ReadToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.showButtonAsDown();
        }
        mSlidingPanel.fullExpandPane();
        hideActionBarOverlay();
    }

    @Override
    public void onSettingButtonClick() {
        startActivityForResult(SettingActivity.createIntent(this), MENU_ITEM_SETTING);
    }

    /**
     * Only results for the settings request count. A switch change repaints with the existing
     * matches. A level change shows the indicator and refetches both match lists, ending in a full
     * re-render.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MENU_ITEM_SETTING) {
            if (resultCode == SettingActivity.RESULT_CODE_SETTING_SWITCH_CHANGED) {
                renderMatch();
            }

            if (resultCode == SettingActivity.RESULT_CODE_SETTING_LEVEL_CHANGED) {
                showIndicator();
                fetchMatchAll(mArticleInfo.articleId);
            }
        }
    }

    /**
     * Builds a scrollable column of a header row followed by one row per category, each tagged
     * with its index. Readable rows get the common text colour and the click listener, while the
     * others keep the row layout's colour and ignore taps. An empty list yields only the header.
     */
    private void createCategoryMenu(List<ArticleInfo.Category> cateoryList) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundResource(R.drawable.bg_shadow_left);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.addView(layout);

        TextView name = (TextView) getLayoutInflater().inflate(R.layout.item_article_category, null);
        name.setText("目录");
        name.setTextColor(getResources().getColor(R.color.sr_text_black));
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_window_article_title));
        layout.addView(name);
        for (int i = 0; i < cateoryList.size(); i++) {
            name = (TextView) getLayoutInflater().inflate(R.layout.item_article_category, null);
            name.setText(cateoryList.get(i).title);
            if (cateoryList.get(i).canRead) {
                name.setTextColor(getResources().getColor(R.color.sr_common_text));
            }
            layout.addView(name);
            name.setTag(i);
            if (cateoryList.get(i).canRead) {
                name.setOnClickListener(mOnCategoryItemClickListener);
            }
        }
        int width = (int) getResources().getDimension(R.dimen.popup_window_article_width);
        // Fixed width from resources and full height. The transparent background, together with
        // focus and outside touch, lets a tap outside close the popup.
        mPopupMenuWindow = new PopupWindow(scroll,
                width, LayoutParams.MATCH_PARENT);
        mPopupMenuWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mPopupMenuWindow.setFocusable(true);
        mPopupMenuWindow.setOutsideTouchable(true);
    }

    /**
     * Toggles the popup. Before showing it, the toolbar fragment is hidden, and the popup drops
     * from the category action item's view.
     */
    private void showBookCategoryMenu() {
        if (mPopupMenuWindow != null) {
            if (mPopupMenuWindow.isShowing()) {
                mPopupMenuWindow.dismiss();
            } else {
                dissmissToolFragment();
                mPopupMenuWindow.showAsDropDown(findViewById(R.id.category));
            }
        }
    }

    /**
     * The article info travels as JSON under "info", the key onCreate reads back.
     */
    public static Intent createIntent(Context context, ArticleInfo articleInfo) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("info", Model.toJson(articleInfo));
        return intent;
    }
}

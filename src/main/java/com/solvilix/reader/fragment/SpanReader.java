/*
 * Lays out an article's text into pages of placeholders on a background looper thread, then feeds
 * those pages to a ViewPager whose page fragments call back here to get their placeholder lists
 * and to build one SpanView per text block. renderContent sets the title and queues parsing and
 * pagination on the background handler, which then posts MSG_CONTENT_FINISH to the main-thread
 * handler; that handler installs the adapter, restores the saved page and restarts timing.
 * renderMatch walks every word span on the background thread, sets or clears underlines from the
 * learned and unlearned match lists, and invalidates only the SpanViews whose lines changed.
 * Reading time and current page are stored per user and article through ReadHistoryDao on pause
 * and on save.
 */
package com.solvilix.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.account.UserCache;
import com.solvilix.commons.reader.article.ContentEn;
import com.solvilix.commons.reader.article.ContentParser;
import com.solvilix.commons.reader.model.ArticleContent;
import com.solvilix.commons.reader.model.Match;
import com.solvilix.commons.reader.model.WordGroup;
import com.solvilix.commons.reader.span.generator.StandardSpanGenerator;
import com.solvilix.commons.reader.span.listener.SpanTouchListener;
import com.solvilix.commons.reader.text.Line;
import com.solvilix.commons.reader.text.Placeholder;
import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.SpanHelper;
import com.solvilix.commons.reader.text.SpanPaint;
import com.solvilix.commons.reader.text.SpanView;
import com.solvilix.commons.reader.text.SpanViewWrapper;
import com.solvilix.commons.reader.text.TextLine;
import com.solvilix.commons.reader.text.TextPlaceholder;
import com.solvilix.commons.reader.text.WordSpan;
import com.solvilix.commons.reader.utils.SpanUtils;
import com.solvilix.reader.R;
import com.solvilix.commons.reader.text.RenderContext;
import com.solvilix.reader.activity.Reader;
import com.solvilix.reader.activity.ReaderHolder;
import com.solvilix.reader.adapter.SpanReaderPagerAdapter;
import com.solvilix.reader.db.ReadHistoryDao;
import com.solvilix.reader.listener.WordSpanTouchListener;
import com.solvilix.reader.model.PaintRenderInfo;
import com.solvilix.reader.model.ReadHistory;
import com.solvilix.util.Worker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SpanReader extends ReaderFragment implements Reader,
        SpanReaderPageFragment.FragmentHolder {

    /**
     * Built in onCreate, so its messages run on that thread's looper; mBgHandler instead runs on a
     * Worker looper that onDestroy quits.
     */
    private ForegroundHandler mFgHandler;
    private Handler mBgHandler;

    /**
     * Set by renderContent; isFinished reads its flag, so renderContent must have run before any
     * page asks for it.
     */
    private ArticleContent mReaderContent;
    private Typeface mReaderTypeface;

    /**
     * Outer list is pages, inner list is the placeholders on one page; organizeContent replaces it
     * whole, and its size is the page count used by the indicator and the adapter.
     */
    private List<List<Placeholder>> mPlaceholders = new ArrayList<List<Placeholder>>();
    /**
     * Created in organizeContent; createSpanView uses it, so page views can only be built after
     * pagination has run.
     */
    private SpanHelper             mSpanHelper;
    /**
     * False from renderContent until the foreground handler finishes layout; save does nothing
     * while it is false.
     */
    private boolean mRenderFinished = false;
    private View mRootView;
    private TextView mTitle;
    private ViewPager mViewPager;
    private TextView mPageIndicator;
    /**
     * Pixel value from resources, subtracted on both sides of the content width and applied as
     * left and right padding on every page.
     */
    private int mReaderPadding;

    /**
     * Maps placeholder indexes to their SpanViews; createSpanView writes it from page creation and
     * findSpanView reads it from the background thread, so both lock on the list.
     */
    private List<SpanViewWrapper> mSpanViewList = new LinkedList<SpanViewWrapper>();
    private SpanTouchListener mSpanTouchListener;
    private ReaderHolder mReaderHolder;

    private ReadHistoryDao mReadHistoryDao;

    private WordSpanTouchListener.Callback mSpanTouchCallback = new WordSpanTouchListener.Callback() {
        @Override
        public void select(List<WordSpan> spans) {

            if(!isDetached() && spans != null && !spans.isEmpty()) {

                // The first span's text is the default choice.
                String word = spans.get(0).getText();

                WordSpan span = spans.get(0);
                if(spans.size() > 0) {
                    // The first WordGroup whose sentence id matches wins, and its offset map may
                    // give a different word for this span's offset.
                    for(WordGroup wordGroup : WordGroup.wordGroupList) {
                        if(StringUtils.equals(wordGroup.sentenceId, span.getSentId())) {
                            word = wordGroup.offsetToWord.get(span.getOffset());
                            break;
                        }
                    }
                }

                // A blank or null lookup falls back to the span's own text, so onChoice always
                // gets the tapped text at least.
                if(StringUtils.isBlank(word)) {
                    word = spans.get(0).getText();
                }
                mReaderHolder.onChoice(word);
            }
        }

        @Override
        public void unselect() {
            if(!isDetached()) {
                mReaderHolder.onCancelChoice();
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            // Shows a 1-based position over the total, e.g. selected index 2 of 5 pages shows
            // "3/5".
            mPageIndicator.setText((i + 1) + "/" + mPlaceholders.size());
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    private TimeHelper mReadTimeHelper = new TimeHelper();

    /**
     * Keeps reading time in milliseconds as a stored total plus the interval since startTime;
     * pause and recouting fold that interval into usedTime and restart the clock, so no interval
     * is counted twice.
     */
    private class TimeHelper {
        private long startTime;
        private long usedTime;

        /**
         * Reloads the stored total and restarts the clock, dropping whatever was counted in
         * memory; it runs once rendering finishes.
         */
        public void reset() {
            usedTime = getReadLastUsedTime();
            startTime = System.currentTimeMillis();
        }

        public void start() {
            // Loads the stored total only while nothing has been counted yet, so a later resume
            // keeps the in-memory total instead of re-adding the saved one.
            if(usedTime == 0l) {
                usedTime = getReadLastUsedTime();
            }
            startTime = System.currentTimeMillis();
        }

        public void pause() {
            usedTime += System.currentTimeMillis() - startTime;
            startTime = System.currentTimeMillis();
        }

        /**
         * E.g. usedTime 60000 with the clock started 5000 ms ago returns 65000 and restarts the
         * clock, so an immediate second call returns about the same.
         */
        public long recouting() {
            usedTime += System.currentTimeMillis() - startTime;
            startTime = System.currentTimeMillis();
            return usedTime;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFgHandler = new ForegroundHandler();
        mBgHandler = new Handler(new Worker("background worker").getLooper());
        mSpanTouchListener = new WordSpanTouchListener(mSpanTouchCallback);
        mReadHistoryDao = ReadHistoryDao.getInstance(getActivity());
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the background thread; work still queued on it is dropped.
        mBgHandler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mReadTimeHelper.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saving first makes recouting fold in the time up to now and restart the clock, so the
        // pause right after adds only the few milliseconds between the two calls.
        saveReadHistory();
        mReadTimeHelper.pause();
        super.onPause();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ReaderHolder or this cast throws.
        mReaderHolder = (ReaderHolder) activity;
        mReaderPadding = getResources().getDimensionPixelOffset(R.dimen.reader_padding);
        mReaderTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_span_reader, container, false);

        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mPageIndicator = (TextView) mRootView.findViewById(R.id.indicator);
        mTitle.setTypeface(mReaderTypeface);
        return mRootView;
    }

    @Override
    public void renderContent(ArticleContent content, final PaintRenderInfo paintInfo) {
        // Stops save from storing history while a new pagination is pending.
        mRenderFinished = false; //初始化内容还没渲染完

        mReaderContent = content;

        // The Chinese title is preferred; the English one is used when it is blank.
        if(StringUtils.isBlank(mReaderContent.titleCn)) {
            mTitle.setText(mReaderContent.titleEn);
        } else {
            mTitle.setText(mReaderContent.titleCn);
        }

        // Sizes are read from the root view and pager inside organizeContent, and Android reports
        // zero for views that have not been laid out yet.
        mBgHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    //organize content
                    organizeContent(mReaderContent.content, paintInfo);
                    // Sent even when organizeContent returned early on blank or unparsable text;
                    // requestLayout then skips the adapter if mPlaceholders is still empty.
                    mFgHandler.sendEmptyMessage(ForegroundHandler.MSG_CONTENT_FINISH);
                }
            }
        });
    }

    /**
     * On blank or unparsable input it returns without touching mPlaceholders; otherwise it builds
     * the paint, measures the area, breaks paragraphs into lines and then lines into pages that
     * fit the height.
     */
    private void organizeContent(String rawStr, PaintRenderInfo paintInfo) {
        if (StringUtils.isBlank(rawStr)) {
            return;
        }

        ContentEn content = praseContent(rawStr);

        if (content == null || content.getParas() == null || content.getParas().size() <= 0) {
            return;
        }

        SpanPaint paint = new SpanPaint(paintInfo.getLineSpace(),
                paintInfo.getParaSpace(), paintInfo.getTextsize());
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(95, 95, 95));
        paint.setTypeface(mReaderTypeface);

        // Width comes from the root view, height from the pager, each less its own padding.
        float width = getContentWidth(mRootView);
        float height = getContentHeight(mViewPager);

        mSpanHelper = new SpanHelper(new StandardSpanGenerator(),
                paint, width, height, getActivity());

        // generate line
        List<Line> lines = SpanUtils.setupLines(mSpanHelper, content.getParas());

        //generate page
        mPlaceholders = SpanUtils.setupPlaceHolders(true, lines, mSpanHelper.getPaint(),
                mSpanHelper.getHeight());
    }

    /**
     * E.g. a 1080-pixel view with no padding and reader padding 32 gives 1080 - 64 = 1016.
     */
    private int getContentWidth(View v) {
        return v.getWidth() - v.getPaddingLeft() - v.getPaddingRight() - mReaderPadding * 2;
    }

    private int getContentHeight(View v) {
        return v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
    }

    /**
     * Parse exceptions are printed and swallowed, returning null, which organizeContent treats as
     * nothing to render.
     */
    private ContentEn praseContent(String content) {
        ContentParser parser = new ContentParser();
        ContentEn out = null;
        try {
            out = parser.parse(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * set adapter for view pager
     */
    private void requestLayout() {
        // Each call builds a fresh adapter sized to the page count; the saved page is restored
        // only if in range, e.g. saved page 7 with 5 pages leaves the pager on page 0.
        if (isAttached() && mPlaceholders != null && mPlaceholders.size() > 0) {
            mPageIndicator.setText("1/" + mPlaceholders.size());
            SpanReaderPagerAdapter adapter = new SpanReaderPagerAdapter(
                    getChildFragmentManager(), mPlaceholders.size());
            mViewPager.setAdapter(adapter);
            int lastPage = getReadLastPage();
            if(lastPage >= 0 && lastPage < mPlaceholders.size()) {
                mViewPager.setCurrentItem(lastPage);
            }
        }
    }

    @Override
    public void renderMatch() {
        // Matching runs off the UI thread; redraws go through postInvalidate, which Android allows
        // from any thread.
        mBgHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    updateModifiedSpanView();
                }
            }
        });
    }

    /**
     * Copies of both match lists are taken first, so the walk uses one fixed set of matches even
     * if the render context's lists change meanwhile.
     */
    private void updateModifiedSpanView() {

        RenderContext rc = mReaderHolder.getRenderContext();
        List<Match> learnedList = new ArrayList<Match>(rc.getLearnedList());
        List<Match> unlearnedList = new ArrayList<Match>(rc.getUnlearnedList());
        for (List<Placeholder> placeHolders : mPlaceholders) {
            for (Placeholder placeholder : placeHolders) {
                if (placeholder instanceof TextPlaceholder) {
                    TextPlaceholder tph = (TextPlaceholder) placeholder;
                    for (TextLine line : tph.getLines()) {
                        boolean hasModified = false;
                        for (Span span : line.getSpans()) {
                            if (span instanceof WordSpan) {
                                WordSpan workSpan = (WordSpan) span;
                                // Learned wins over unlearned when the text matches both and both
                                // switches are on.
                                if (rc.renderLearnedIsOn()
                                        && isLearned(workSpan.getText(), learnedList)) {
                                    // Marks the line changed only when the underline state or
                                    // color actually differs, so unchanged lines are not redrawn.
                                    if(!workSpan.isDrawUnderLine()
                                            || workSpan.getUnderLineColor() != -14639483) {
                                        hasModified = true;
                                    }
                                    workSpan.setDrawUnderLine(true);
                                    workSpan.setUnderLineColor(-14639483);
                                } else if (rc.renderUnlearnedIsOn()
                                        && isUnlearned(workSpan.getText(), unlearnedList)) {
                                    if(!workSpan.isDrawUnderLine()
                                            || workSpan.getUnderLineColor() != -1293710) {
                                        hasModified = true;
                                    }
                                    workSpan.setDrawUnderLine(true);
                                    workSpan.setUnderLineColor(-1293710);
                                } else {
                                    // Neither case applies, including when a switch has been
                                    // turned off, so any existing underline is cleared.
                                    if(workSpan.isDrawUnderLine()) {
                                        hasModified = true;
                                    }
                                    workSpan.setDrawUnderLine(false);
                                }
                            }
                        }
                        // The view is looked up by placeholder index; pages that have no view yet
                        // return null and are skipped, and they pick up the new span state when
                        // built.
                        if(hasModified) {
                            SpanView sv = findSpanView(placeholder.getIndex());
                            if (sv != null) {
                                sv.postInvalidate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares trimmed text with every trimmed variant of every match, stopping at the first hit;
     * cost grows with the total number of variants.
     */
    public boolean isLearned(String text, List<Match> matchList) {
        for (Match next : matchList) {
            for (String var : next.variants) {
                if (StringUtils.equals(var.trim(), text.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUnlearned(String text, List<Match> matchList) {
        for (Match next : matchList) {
            for (String var : next.variants) {
                if (var.trim().equals(text.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first registered wrapper with this index and a non-null view, or null.
     */
    private SpanView findSpanView(int placeHoderIndex) {
        synchronized (mSpanViewList) {
            for (SpanViewWrapper wrapper : mSpanViewList) {
                if (placeHoderIndex == wrapper.getHolderIndex() && wrapper.getView() != null) {
                    return wrapper.getView();
                }
            }
        }
        return null;
    }

    /**
     * implements FragmentHolder method
     */
    @Override
    public List<Placeholder> getPlaceholderList(int index) {
        // An out-of-range index returns null, which the page fragment turns into an empty page.
        return (index >= 0 && index < mPlaceholders.size()) ?
                mPlaceholders.get(index) : null;
    }

    @Override
    public int getReaderPadding() {
        return mReaderPadding;
    }

    /**
     * Page fragments call this while building views; any earlier wrapper for the same index is
     * removed first, so after a page is rebuilt the registry points at its newest view.
     */
    @Override
    public SpanView createSpanView(List<TextLine> lines, int index) {
        SpanView spanview = mSpanHelper.createSpanView();
        spanview.setLines(lines);
        spanview.setOnSpanTouchListener(mSpanTouchListener);
        synchronized (mSpanViewList) {
            for (Iterator<SpanViewWrapper> it = mSpanViewList.iterator(); it.hasNext();) {
                if (it.next().getHolderIndex() == index) {
                    it.remove();
                }
            }
            mSpanViewList.add(new SpanViewWrapper(index, spanview));
        }
        return spanview;
    }

    @Override
    public boolean isFinished() {
        return mReaderContent.isFinished;
    }

    @Override
    public void finishReading() {
        // Passes the total reading time including the interval still running.
        mReaderHolder.finishReading(mReadTimeHelper.recouting());
    }

    /**
     * Loads the record or starts a new one, then writes the running total and the pager's current
     * item under the user and article ids.
     */
    private void saveReadHistory() {
        if(isAttached() && mReaderHolder != null && mReadHistoryDao != null) {
            long userId = UserCache.userId(getActivity());
            long articleId = mReaderHolder.getArticleId();
            ReadHistory history = mReadHistoryDao.getHistory(userId, articleId);
            if(history == null) {
                history = new ReadHistory();
            }
            history.setUsedTime(mReadTimeHelper.recouting());
            history.setPage(mViewPager.getCurrentItem());
            // Logs the time in whole seconds.
            d("span reader save last used time: " + history.getUsedTime() / 1000L);
            d("span reader save last page: " + history.getPage());
            d("span reader save article id: " + articleId);
            mReadHistoryDao.updateHistory(userId, articleId, history);
        }
    }

    /**
     * Returns 0 when detached, when a dependency is missing or when no record exists, which is the
     * value TimeHelper.start checks for.
     */
    private long getReadLastUsedTime() {
        long usedTime = 0;
        if(isAttached() && mReaderHolder != null && mReadHistoryDao != null) {
            long userId = UserCache.userId(getActivity());
            long articleId = mReaderHolder.getArticleId();
            ReadHistory history = mReadHistoryDao.getHistory(userId, articleId);
            if (history != null) {
                d("span reader get last used time: " + history.getUsedTime() / 1000L);
                usedTime = history.getUsedTime();
            }
        }
        return usedTime;
    }

    /**
     * Defaults to page 0 under the same conditions.
     */
    private int getReadLastPage() {
        int page = 0;
        if(isAttached() && mReaderHolder != null && mReadHistoryDao != null) {
            long userId = UserCache.userId(getActivity());
            long articleId = mReaderHolder.getArticleId();
            ReadHistory history = mReadHistoryDao.getHistory(userId, articleId);
            if(history != null) {
                d("span reader get last page: " + history.getPage());
                page = history.getPage();
            }
        }
        return page;
    }

    /**
     * Stores history only after layout has finished, so the pager's current item belongs to the
     * loaded content; any exception is printed and swallowed.
     */
    public void save() {
        try {
            if(mRenderFinished) {
                saveReadHistory();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private class ForegroundHandler extends Handler {
        public static final int MSG_CONTENT_FINISH = 0x03;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ForegroundHandler.MSG_CONTENT_FINISH:
                    handleMsgContentFinsh(msg);
                    break;
            }
        }

        /**
         * Order matters: the adapter and saved page come first, then the holder is told loading
         * finished, the timer is reset to the stored total, and last the flag lets save store
         * history.
         */
        public void handleMsgContentFinsh(Message msg) {
            if (!isDetached()) {
                requestLayout();
                mReaderHolder.onLoadFinish();
                mReadTimeHelper.reset();
                mRenderFinished = true; //渲染完成
            }
        }
    }
}

package com.solvilix.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseApplication;
import com.solvilix.commons.reader.activity.ArticleReviewActivity;
import com.solvilix.commons.reader.activity.ReadingClient;
import com.solvilix.commons.reader.model.BookArticle;
import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.SpanView;
import com.solvilix.commons.reader.text.TextLine;
import com.solvilix.commons.reader.text.WordSpan;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.fragment.SpanReader;
import com.solvilix.reader.model.ArticleInfo;
import com.solvilix.reader.model.UserBook;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading one article with the span reader (ArticleActivity) against the stub server: the chapter's
 * text in pages, the page kept when leaving and restored when coming back, and finishing it, which
 * the server records before the article's reviews open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics: the reader lays lines out by them
@Config(qualifiers = "w240dp-h320dp") // a small phone: a chapter takes pages
public class ArticleReadingTest {

    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReaderClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReadingClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        logIn("alice");
    }

    @Test
    public void readsTheArticleAndFinishingItOpensItsReviews() {
        AppDriver driver = open(10101);
        ArticleActivity screen = (ArticleActivity) driver.current();
        SpanReader reader = screen.getSpanReader();
        assertEquals("第一章", ((TextView) reader.getView().findViewById(com.solvilix.R.id.title)).getText().toString());
        ViewPager pager = pager(reader);
        int pages = pager.getAdapter().getCount();

        // The last page holds the finish button; the server has no minimum time for this chapter.
        pager.setCurrentItem(pages - 1);
        driver.settle();
        View finish = pager.findViewById(com.solvilix.R.id.finish_readding1);
        assertNotNull(finish);
        finish.performClick();
        driver.settle();
        assertTrue(driver.screenText(), driver.current() instanceof ArticleReviewActivity);
        assertTrue(driver.screenText(), driver.screenText().contains("The drawing of the snake"));

        // Finished: opened again, the chapter's finish button is the "finished" one.
        driver = open(10101);
        pager = pager(((ArticleActivity) driver.current()).getSpanReader());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        driver.settle();
        assertEquals(View.VISIBLE, pager.findViewById(com.solvilix.R.id.finish_readding2).getVisibility());
    }

    /** Chapter 10103 asks for two minutes: finished at once, it shows the hint and stays unfinished. */
    @Test
    public void finishingBeforeTheLeastReadingTimeShowsAHintAndFinishesNothing() {
        AppDriver driver = open(10103);
        ViewPager pager = pager(((ArticleActivity) driver.current()).getSpanReader());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        driver.settle();
        pager.findViewById(com.solvilix.R.id.finish_readding1).performClick();
        driver.settle();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(hint);
        assertTrue(hint.isShowing());
        assertTrue(driver.screenText(), driver.current() instanceof ArticleActivity);
        final Boolean[] finished = new Boolean[1];
        ReaderClient.getInstance().articleContent(app, 10103, new ModelResponseHandler<com.solvilix.commons.reader.model.ArticleContent>(
                com.solvilix.commons.reader.model.ArticleContent.class) {
            @Override
            public void onSuccess(int statusCode, com.solvilix.commons.reader.model.ArticleContent content) {
                finished[0] = content.isFinished;
            }
        });
        new AppDriver().settle(5000);
        assertEquals(Boolean.FALSE, finished[0]);
    }

    @Test
    public void leavingKeepsThePageAndComingBackOpensAtIt() {
        AppDriver driver = open(10101);
        ViewPager pager = pager(((ArticleActivity) driver.current()).getSpanReader());
        assertNotNull(driver.screenText(), pager.getAdapter());
        assertTrue("pages: " + pager.getAdapter().getCount(), pager.getAdapter().getCount() >= 2);
        int page = pager.getCurrentItem() == 0 ? 1 : 0;
        pager.setCurrentItem(page);
        driver.settle();
        driver.current().onBackPressed();
        driver.settle();

        driver = open(10101);
        SpanReader reader = ((ArticleActivity) driver.current()).getSpanReader();
        assertEquals(page, pager(reader).getCurrentItem());
        TextView indicator = (TextView) reader.getView().findViewById(com.solvilix.R.id.indicator);
        assertTrue(indicator.getText().toString(), indicator.getText().toString().startsWith((page + 1) + "/"));
    }

    /**
     * The chapter's words of alice's word list are underlined as learned (green), the dictionary's
     * other words in it as unlearned (red), and the toolbar counts them.
     */
    @Test
    public void theUsersWordsAreMarkedLearnedAndTheOthersUnlearned() {
        final boolean[] added = new boolean[1];
        ReaderClient.getInstance().add(app, 106, new DataResponseHandler() { // "engine"
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                added[0] = true;
            }
        });
        new AppDriver().settle(5000);
        assertTrue(added[0]);

        AppDriver driver = open(10101);
        ArticleActivity screen = (ArticleActivity) driver.current();
        List<WordSpan> words = new ArrayList<WordSpan>();
        collectWords(pager(screen.getSpanReader()), words);
        int learned = 0;
        for (WordSpan word : words) {
            if (word.getText().equals("engine")) {
                learned++;
                assertTrue(word.isDrawUnderLine());
                assertEquals(0xFF209E85, word.getUnderLineColor());
            } else if (word.getText().equals("desert")) {
                assertTrue(word.isDrawUnderLine());
                assertEquals(0xFFEC4272, word.getUnderLineColor());
            } else {
                assertFalse(word.getText(), word.isDrawUnderLine());
            }
        }
        assertTrue("engine on the first page", learned > 0);
        View toolbar = screen.findViewById(com.solvilix.R.id.toolbar);
        assertEquals("(1)", ((TextView) toolbar.findViewById(com.solvilix.R.id.learned_cnt)).getText().toString());
        assertEquals("(1)", ((TextView) toolbar.findViewById(com.solvilix.R.id.unlearned_cnt)).getText().toString());
    }

    /** A word tapped on the page opens the word panel, and its add button puts it on alice's list. */
    @Test
    public void aTappedWordIsAddedFromTheWordPanel() {
        AppDriver driver = open(10101);
        ViewPager pager = pager(((ArticleActivity) driver.current()).getSpanReader());
        pager.setCurrentItem(0); // the first page, where "desert" stands
        driver.settle();
        assertTrue(tapWord(pager, "desert"));
        driver.settle();
        assertTrue(driver.screenText(), driver.screenText().contains("desert"));
        driver.click("add_word").settle();
        assertEquals(driver.screenText(), View.VISIBLE, driver.view("word_added").getVisibility());
    }

    /** Taps the word where the page draws it, as a finger does. */
    private static boolean tapWord(View view, String word) {
        if (view instanceof SpanView) {
            // a page lays its lines out as it draws, and a person sees it drawn before tapping
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            for (TextLine line : ((SpanView) view).getLines()) {
                float x = view.getPaddingLeft();
                for (Span span : line.getSpans()) {
                    if (span instanceof WordSpan && ((WordSpan) span).getText().equals(word)) {
                        float y = view.getPaddingTop() + (line.getTop() + line.getBottom()) / 2;
                        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + span.width / 2, y, 0));
                        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + span.width / 2, y, 0));
                        return true;
                    }
                    x += span.width;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapWord(((ViewGroup) view).getChildAt(i), word)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectWords(View view, List<WordSpan> words) {
        if (view instanceof SpanView) {
            for (TextLine line : ((SpanView) view).getLines()) {
                for (Span span : line.getSpans()) {
                    if (span instanceof WordSpan) {
                        words.add((WordSpan) span);
                    }
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWords(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }

    /**
     * Opens the chapter on the reading screen. In a sandbox's very first test the screen's first
     * requests were seen not to come back; a person would leave and open it again, and so does this.
     */
    private AppDriver open(long articleId) {
        AppDriver driver = new AppDriver().start(intent(articleId)).settle();
        TextView title = (TextView) ((ArticleActivity) driver.current()).getSpanReader().getView()
                .findViewById(com.solvilix.R.id.title);
        if (title.getText().length() == 0) {
            driver.current().finish();
            driver.settle();
            driver = new AppDriver().start(intent(articleId)).settle();
        }
        return driver;
    }

    private static ViewPager pager(SpanReader reader) {
        return (ViewPager) reader.getView().findViewById(com.solvilix.R.id.pager);
    }

    /** The reading screen's intent for a chapter of 小王子 (alice's, free), as its chapter list builds it. */
    private Intent intent(long articleId) {
        UserBook book = Model.fromJson("{\"id\": 101, \"name_cn\": \"小王子\", \"intensity\": 1,"
                + " \"user_info\": {\"is_purchased\": false}}", UserBook.class);
        List<BookArticle> articles = Model.fromJsonToList("["
                + "{\"article\": {\"id\": 10101, \"title_cn\": \"第一章\", \"is_trial\": true}},"
                + "{\"article\": {\"id\": 10102, \"title_cn\": \"第二章\", \"is_trial\": true}}]", BookArticle.class);
        return ArticleActivity.createIntent(app, new ArticleInfo(articleId, book, articles));
    }

    /** Logs in through the app's client and keeps the user as the login screen does. */
    private void logIn(String username) {
        AppDriver.logInThroughClient(username, username + "123");
    }
}

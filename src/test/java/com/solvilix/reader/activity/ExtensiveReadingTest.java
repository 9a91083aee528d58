package com.solvilix.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.app.BaseApplication;
import com.solvilix.biz.common.util.NightModeUtils;
import com.solvilix.commons.reader.activity.ArticleReviewActivity;
import com.solvilix.http.APIClient;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.common.api.client.BookDetailService;
import com.solvilix.reader.common.api.client.ReadStatsService;
import com.solvilix.reader.fragment.HomeFragment;
import com.solvilix.reader.fragment.UserBookFragment;
import com.solvilix.reader.model.Stats;
import com.solvilix.reader.session.RenderPrefs;
import com.solvilix.reader.session.TextStyle;
import com.solvilix.reader.view.CircleProgressBar;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestCheckins;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Reading a book from the shelf against the stub server: the shelf's book opens through
 * BookOpener in extensive reading with its first chapter's text; the chapter menu opens the next
 * chapter; font size, night mode (which keeps the chapter) and the word filter act on the page;
 * finishing the chapter is saved on the server, so the shelf's progress and the reading stats
 * change, and opens its reviews, where a review is written and the day's check-in made. A chapter
 * finished before its least reading time stays unfinished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ExtensiveReadingTest {

    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        Store.User user = new Store.User();
        user.username = "gina";
        server.store.addUser(user, "gina123", "gina@example.com");
        user = new Store.User();
        user.username = "hana";
        server.store.addUser(user, "hana123", "hana@example.com");
        resetServices();
    }

    /** The app's Retrofit services keep the API of the first server they met: bind them anew. */
    private static void resetServices() throws Exception {
        TestServices.reset("com.solvilix.reader.common.api.client.ArticleService",
                "com.solvilix.reader.common.api.client.BookDetailService",
                "com.solvilix.reader.common.api.client.ReadingService",
                "com.solvilix.reader.common.api.client.ReadStatsService");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        resetServices();
        TextStyle.getInstance().setTextSizeLevel(2);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReaderClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        if (NightModeUtils.isNightMode()) {
            NightModeUtils.toggleNightMode();
        }
        RenderPrefs.setRenderLearned(app, true);
    }

    @Test
    public void aBookOnTheShelfReadsChapterByChapterAndFinishingCountsOnTheShelfAndInTheStats() {
        login("gina");
        BookDetailService.getInstance(app).tryBook(101).toBlocking().first();
        int articlesBefore = finishedToday();
        AppDriver driver = new AppDriver().start(new Intent(app, HomeActivity.class)).settle();

        // 小王子 on the shelf → BookOpener → its first chapter.
        RecyclerView shelf = (RecyclerView) shelf(driver).findViewById(id("extensive_books_list"));
        assertEquals(1, shelf.getAdapter().getItemCount());
        shelf.findViewHolderForAdapterPosition(0).itemView.performClick();
        driver.settle();
        assertTrue(driver.screenText(), driver.current() instanceof ExtensiveReadingActivity);
        ExtensiveReadingActivity reading = (ExtensiveReadingActivity) driver.current();
        assertEquals(10101, reading.getCurrentArticleId());
        String title = text(driver, "article_title");
        assertTrue(driver.screenText(), driver.view("article_text_container").getHeight() > 0);

        // The chapter menu lists the book's chapters; the second one opens in place.
        driver.click("book_menu").settle();
        ListView chapters = (ListView) driver.view("menu_list");
        assertEquals(4, chapters.getAdapter().getCount());
        chapters.performItemClick(chapters.getChildAt(1), 1, chapters.getAdapter().getItemId(1));
        driver.settle();
        assertEquals(10102, reading.getCurrentArticleId());
        assertNotEquals(title, text(driver, "article_title"));

        // A bigger font lays the chapter out taller.
        int height = driver.view("article_text_container").getHeight();
        driver.click("words_size").click("big").settle();
        assertEquals(3, TextStyle.getInstance().getTextSizeLevel());
        assertTrue(height + " → " + driver.view("article_text_container").getHeight(),
                driver.view("article_text_container").getHeight() > height);

        // Night mode: the page turns dark and the button offers day mode.
        int day = pageColor(driver);
        driver.click("night_mode").settle();
        assertTrue(NightModeUtils.isNightMode());
        assertEquals("日间模式", text(driver, "night_mode"));
        assertNotEquals(day, pageColor(driver));
        driver.click("night_mode").settle();
        assertEquals("夜间模式", text(driver, "night_mode"));
        assertEquals(day, pageColor(driver));
        assertEquals(10102, ((ExtensiveReadingActivity) driver.current()).getCurrentArticleId());

        // The word filter: switching learned words off comes back as a filter change.
        driver.click("words_filter").settle();
        assertTrue(driver.screenText(), driver.current() instanceof WordFilterActivity);
        assertTrue(driver.screenText(), ((android.widget.CompoundButton) driver.view("setting_switch_learned")).isChecked());
        driver.click("setting_switch_learned");
        assertTrue(!RenderPrefs.isRenderLearned(app));
        WordFilterActivity filter = (WordFilterActivity) driver.current();
        filter.finish();
        driver.settle();
        assertEquals(WordFilterActivity.RESULT_SWITCH_CHANGED, shadowOf(filter).getResultCode());

        // Finishing the chapter saves it (the stats count one more article) and opens its reviews.
        driver.click("finish_reading").settle();
        assertEquals(articlesBefore + 1, finishedToday());
        assertTrue(driver.screenText(), driver.current() instanceof ArticleReviewActivity);
        shadowOf(driver.current()).clickMenuItem(id("publish"));
        driver.settle();
        driver.type("content", "A pilot and a little prince.");
        shadowOf(driver.current()).clickMenuItem(id("publish"));
        driver.settle();
        assertTrue(driver.screenText(), driver.screenText().contains("A pilot and a little prince."));

        // 打卡: with today's chapter read the check-in is made; a second visit shows it done.
        driver.click("go_checkin").settle();
        driver.click("checkin").settle();
        assertTrue(TestCheckins.checkedInToday(server, "gina"));
        driver.current().finish();
        driver.settle().click("go_checkin").settle();
        assertTrue(driver.screenText(), driver.screenText().contains("打卡成功"));
        driver.current().finish();
        driver.settle().current().finish();
        driver.settle();
        // Back from the reviews: the reading page was closed, the shelf is there.
        assertTrue(driver.screenText(), driver.current() instanceof HomeActivity);
        // The book's progress on the server and on the shelf's item (one of four chapters).
        assertEquals(1, com.solvilix.reader.common.api.client.ReadingService.getInstance(app)
                .getUserBooks(1, 1).toBlocking().first().objects.get(0).progress);
        shelf = (RecyclerView) shelf(driver).findViewById(id("extensive_books_list"));
        CircleProgressBar progress = (CircleProgressBar) shelf.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(id("book_progress"));
        assertEquals(25, progress.getProgress());
    }

    /** Chapter 10103 asks for two minutes: finished at once, it shows the hint and stays unfinished. */
    @Test
    public void finishingBeforeTheLeastReadingTimeShowsAHintAndFinishesNothing() {
        login("hana");
        AppDriver driver = new AppDriver().start(ExtensiveReadingActivity.createIntent(app, "小王子", 101, 0, 10103, false)).settle();
        Dialog before = ShadowDialog.getLatestDialog();
        driver.click("finish_reading").settle();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint != null && hint != before && hint.isShowing());
        assertTrue(driver.screenText(), driver.current() instanceof ExtensiveReadingActivity);
        assertTrue(!com.solvilix.reader.common.api.client.ReadingService.getInstance(app)
                .getArticleContent(10103).toBlocking().first().isFinished);
    }

    /** Chapter 10103 read for three minutes: a font change on the way keeps the time read, so it finishes. */
    @Test
    public void aFontChangeKeepsTheTimeReadAndTheChapterFinishes() {
        login("bob");
        AppDriver driver = new AppDriver().start(ExtensiveReadingActivity.createIntent(app, "小王子", 101, 0, 10103, false)).settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        driver.click("words_size").click("small").settle();
        driver.click("finish_reading").settle();
        assertTrue(com.solvilix.reader.common.api.client.ReadingService.getInstance(app)
                .getArticleContent(10103).toBlocking().first().isFinished);
    }

    /** The chapter menu's gate: a chapter that is no trial one of a book not bought stays shut. */
    @Test
    public void aLockedChapterAsksForTheBookToBeBoughtAndStaysShut() {
        login("hana");
        BookDetailService.getInstance(app).tryBook(102).toBlocking().first();
        AppDriver driver = new AppDriver().start(ExtensiveReadingActivity.createIntent(app, "老人与海", 102, 300, 10201, false)).settle();
        ExtensiveReadingActivity reading = (ExtensiveReadingActivity) driver.current();
        driver.click("book_menu").settle();
        ListView chapters = (ListView) driver.view("menu_list");
        assertEquals(5, chapters.getAdapter().getCount());
        Dialog before = ShadowDialog.getLatestDialog();
        chapters.performItemClick(chapters.getChildAt(2), 2, chapters.getAdapter().getItemId(2));
        driver.settle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask != before && ask.isShowing());
        assertEquals(10201, reading.getCurrentArticleId());

        // A trial chapter opens.
        ask.dismiss();
        chapters.performItemClick(chapters.getChildAt(1), 1, chapters.getAdapter().getItemId(1));
        driver.settle();
        assertEquals(10202, reading.getCurrentArticleId());
    }

    private static int pageColor(AppDriver driver) {
        View page = ((ViewGroup) driver.current().findViewById(android.R.id.content)).getChildAt(0);
        return ((ColorDrawable) page.getBackground()).getColor();
    }

    private int finishedToday() {
        Stats stats = ReadStatsService.getInstance(app).getStats().toBlocking().first();
        return Integer.parseInt(stats.finishedArticlesDaily.get(0).get(1));
    }

    private View shelf(AppDriver driver) {
        HomeFragment home = (HomeFragment) ((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("home");
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof UserBookFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no shelf on " + driver.screenText());
    }

    private void login(String username) {
        AppDriver.logInThroughClient(username, username + "123");
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", "com.solvilix");
    }

    private static String text(AppDriver driver, String idName) {
        return String.valueOf(((TextView) driver.view(idName)).getText());
    }
}

package com.solvilix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.api.coins.CoinsService;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.reader.activity.ChargeActivity;
import com.solvilix.reader.activity.ExtensiveReadingActivity;
import com.solvilix.reader.activity.SingleTopicDetailActivity;
import com.solvilix.reader.common.api.client.PayService;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.fragment.BookPurchaseFragment;
import com.solvilix.reader.fragment.PurchaseDialogFragment;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestCoins;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Buying books with coins (贝壳) against the stub server, as alice, who has none: a book bought
 * from the reading screen's buy dialog is refused and its chapters stay locked; coins credited by
 * this test code pay for it and open them; the bundle dialog shows the discounted price, sends a
 * short balance to the top-up screen, and its purchase opens the bundle's chapters. The bundle is
 * picked on a topic's page in select mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** 老人与海: 300 coins, chapters 1-2 trial, 3-5 for buyers. */
    private static final long BOOK = 102;
    private static final long TRIAL_CHAPTER = 10201;
    private static final long LOCKED_CHAPTER = 10203;

    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        // A third reader without coins, so each test has its own balance.
        Store.User carol = new Store.User();
        carol.username = "carol";
        server.store.addUser(carol, "carol123", "carol@example.com");
        // The app's services keep the API of the first server they met (one test JVM runs many
        // servers): let them bind to this one.
        TestServices.reset(ReadingService.class, PayService.class, CoinsService.class);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
        AppDriver.useServer(server.baseUrl());
    }

    /** Opens a session on the server for the user and hands its cookie to the app. */
    private void logIn(String username) {
        PersistentCookieStore.getInstance(app).removeAll();
        String session = server.store.newSession(server.store.userByName(username));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        Cookie cookie = new Cookie.Builder().name("sessionid").value(session)
                .hostOnlyDomain(url.host()).path("/").build();
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(cookie));
    }

    @Test
    public void bookPurchaseWithoutCoinsIsRefusedAndTheChaptersStayLocked() {
        logIn("bob");
        AppDriver driver = openReading();
        ExtensiveReadingActivity reading = (ExtensiveReadingActivity) driver.current();

        BookPurchaseFragment buy = openBuyDialog(driver, reading);
        click(buy, "purchase_dialog_confirm");
        driver.settle();
        assertEquals("贝壳余额不足，请先充值", text(buy, "purchase_dialog_account_balance"));
        assertFalse(buy.isPurchased());
        assertEquals(0, TestCoins.balance(server, "bob"));

        // Closing the dialog unpaid opens nothing: the chapter still asks for the purchase.
        click(buy, "purchase_dialog_dismiss");
        driver.settle();
        assertNull(reading.getSupportFragmentManager().findFragmentByTag("dialog"));
        clickChapter(reading, LOCKED_CHAPTER);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.dismiss();
        driver.settle();
        assertEquals("Chapter One", text(reading, "article_title"));
        assertContentRefused(LOCKED_CHAPTER);
    }

    @Test
    public void coinsCreditedByTheTestPayForTheBookAndOpenItsChapters() {
        logIn("alice");
        TestCoins.credit(server, "alice", 500);
        AppDriver driver = openReading();
        ExtensiveReadingActivity reading = (ExtensiveReadingActivity) driver.current();

        BookPurchaseFragment buy = openBuyDialog(driver, reading);
        click(buy, "purchase_dialog_confirm");
        driver.settle();
        assertTrue(buy.isPurchased());
        assertNull(reading.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(200, TestCoins.balance(server, "alice"));

        // The chapter list now opens the chapter instead of the buy dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        clickChapter(reading, LOCKED_CHAPTER);
        driver.settle();
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Chapter Three", text(reading, "article_title"));
    }

    @Test
    public void bundleFromTheTopicPageShowsTheDiscountedPriceAndItsPurchaseOpensTheBooks() {
        logIn("carol");
        // Topic 名人传记: 乔布斯传 600 + 海伦·凯勒自传 200, its policy takes 10% off for two: 720.
        AppDriver driver = new AppDriver().start(SingleTopicDetailActivity.createIntent(app, 2, "名人传记")).settle();
        SingleTopicDetailActivity topic = (SingleTopicDetailActivity) driver.current();
        driver.click("topic_pack_purchase");
        selectBook(topic, "乔布斯传");
        selectBook(topic, "海伦·凯勒自传");
        assertEquals("购买已选的 2 本书", text(topic, "topic_pack_purchase"));
        driver.click("topic_pack_purchase").settle();
        PurchaseDialogFragment pack = (PurchaseDialogFragment) topic.getSupportFragmentManager().findFragmentByTag("pack_purchase");
        assertEquals("2本书籍原价共计", text(pack, "bag_book_count"));
        assertEquals("800贝壳", text(pack, "bag_book_price_ori"));
        assertEquals("720 贝壳", text(pack, "purchase_price"));
        assertEquals("0贝壳", text(pack, "purchase_dialog_account_balance"));
        // Too few coins: no confirm, only the way to the top-up screen.
        assertEquals(View.GONE, view(pack, "purchase_dialog_confirm").getVisibility());
        click(pack, "purchase_dialog_recharge");
        driver.settle();
        assertEquals(ChargeActivity.class, driver.current().getClass());
        assertContentRefused(10803);

        // Back from the top-up screen, with coins credited by this test code.
        TestCoins.credit(server, "carol", 720);
        driver.current().finish();
        driver.settle();
        // The two books are still selected.
        driver.click("topic_pack_purchase").settle();
        PurchaseDialogFragment paid = (PurchaseDialogFragment) topic.getSupportFragmentManager().findFragmentByTag("pack_purchase");
        assertEquals("720贝壳", text(paid, "purchase_dialog_account_balance"));
        click(paid, "purchase_dialog_confirm");
        driver.settle();
        assertEquals(0, TestCoins.balance(server, "carol"));
        assertEquals("Chapter Three", ReadingService.getInstance(app).getArticleContent(10803).toBlocking().first().titleEn);
        assertEquals("Chapter Three", ReadingService.getInstance(app).getArticleContent(11003).toBlocking().first().titleEn);
        // The page reloads: the bought books are no longer offered for the pack.
        assertEquals("打包购买", text(topic, "topic_pack_purchase"));
    }

    /** Taps a book's row on the topic page, as in select mode a person picks it. */
    private void selectBook(SingleTopicDetailActivity topic, String title) {
        ListView list = (ListView) topic.findViewById(id("topic_books"));
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.valueOf(((TextView) row.findViewById(id("topic_book_title"))).getText())
                    .equals(title)) {
                row.findViewById(id("book_container")).performClick();
                return;
            }
        }
        throw new AssertionError("no book " + title + " on the topic page");
    }

    /** The book opened at its first (trial) chapter. */
    private AppDriver openReading() {
        AppDriver driver = new AppDriver().start(
                ExtensiveReadingActivity.createIntent(app, "老人与海", BOOK, 300, TRIAL_CHAPTER, false)).settle();
        assertTrue(driver.current() instanceof ExtensiveReadingActivity);
        assertEquals("Chapter One", text(driver.current(), "article_title"));
        return driver;
    }

    /** The chapter list's locked chapter → "阅读该章节请先购买本书完整版" → 购买. */
    private BookPurchaseFragment openBuyDialog(AppDriver driver, ExtensiveReadingActivity reading) {
        clickChapter(reading, LOCKED_CHAPTER);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(ask.isShowing());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        BookPurchaseFragment buy = (BookPurchaseFragment) reading.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(buy);
        assertTrue(String.valueOf(((TextView) ((android.view.ViewGroup) view(buy, "purchase_dialog_prices_container"))
                .getChildAt(0)).getText()).contains("300贝壳"));
        return buy;
    }

    private void clickChapter(Activity reading, long articleId) {
        ListView list = (ListView) reading.findViewById(id("menu_list"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (chapterId(list.getAdapter().getItem(i)) == articleId) {
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no chapter " + articleId + " in the chapter list");
    }

    private static long chapterId(Object item) {
        return ((com.solvilix.reader.model.BookArticle) item).article.id;
    }

    private void assertContentRefused(long articleId) {
        try {
            ArticleContent content = ReadingService.getInstance(app).getArticleContent(articleId).toBlocking().first();
            throw new AssertionError("chapter " + articleId + " opened: " + content.titleEn);
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains("阅读该章节请先购买本书完整版"));
        }
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", "com.solvilix");
    }

    private View view(DialogFragment dialog, String name) {
        View v = dialog.getDialog().findViewById(id(name));
        assertNotNull(name, v);
        return v;
    }

    private String text(DialogFragment dialog, String name) {
        return String.valueOf(((TextView) view(dialog, name)).getText());
    }

    private String text(Activity activity, String name) {
        return String.valueOf(((TextView) activity.findViewById(id(name))).getText());
    }

    private void click(DialogFragment dialog, String name) {
        view(dialog, name).performClick();
    }
}

package com.solvilix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.api.coins.CoinsService;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.reader.activity.ChargeActivity;
import com.solvilix.reader.activity.ExtensiveReadingActivity;
import com.solvilix.reader.common.api.client.PayService;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.fragment.BookPurchaseFragment;
import com.solvilix.reader.fragment.PurchaseDialogFragment;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.reader.model.BookPackOrder;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestCoins;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Buying books with coins (贝壳) against the stub server, as alice, who has none: a book bought
 * from the reading screen's buy dialog is refused and its chapters stay locked; coins credited by
 * this test code pay for it and open them; the bundle dialog shows the discounted price, sends a
 * short balance to the top-up screen, and its purchase opens the bundle's chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** Hosts the bundle dialog, as a reader screen would. */
    public static class HostActivity extends com.solvilix.reader.common.BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }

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
        for (Class<?> service : new Class<?>[]{ReadingService.class, PayService.class, CoinsService.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
        PersistentCookieStore.getIntance(app).removeAll();
        String session = server.store.newSession(server.store.userByName(username));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        Cookie cookie = new Cookie.Builder().name("sessionid").value(session)
                .hostOnlyDomain(url.host()).path("/").build();
        PersistentCookieStore.getIntance(app).saveFromResponse(url, Collections.singletonList(cookie));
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
    public void bundleShowsTheDiscountedPriceAndItsPurchaseOpensTheBooks() {
        logIn("carol");
        // 乔布斯传 600 + 海伦·凯勒自传 200, 10% off for two (topic 名人传记): 720.
        BookPackOrder order = new BookPackOrder();
        List<Pair<Long, Integer>> books = new ArrayList<Pair<Long, Integer>>();
        books.add(new Pair<Long, Integer>(108L, 600));
        books.add(new Pair<Long, Integer>(110L, 200));
        order.setOrderInfoList(books);
        order.setDiscountRate(0.9);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        AppDriver wait = new AppDriver();

        PurchaseDialogFragment pack = PurchaseDialogFragment.newInstance(order);
        pack.show(host.getSupportFragmentManager(), "pack");
        wait.settle();
        assertEquals("2本书籍原价共计", text(pack, "bag_book_count"));
        assertEquals("800贝壳", text(pack, "bag_book_price_ori"));
        assertEquals("720 贝壳", text(pack, "purchase_price"));
        assertEquals("0贝壳", text(pack, "purchase_dialog_account_balance"));
        // Too few coins: no confirm, only the way to the top-up screen.
        assertEquals(View.GONE, view(pack, "purchase_dialog_confirm").getVisibility());
        click(pack, "purchase_dialog_recharge");
        wait.settle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), started.getComponent().getClassName());
        assertContentRefused(10803);

        TestCoins.credit(server, "carol", 720);
        final boolean[] completed = new boolean[1];
        PurchaseDialogFragment paid = PurchaseDialogFragment.newInstance(order);
        paid.setCallback(new PurchaseDialogFragment.Callback() {
            @Override
            public void onPurchaseComplete() {
                completed[0] = true;
            }
        });
        paid.show(host.getSupportFragmentManager(), "pack");
        wait.settle();
        assertEquals("720贝壳", text(paid, "purchase_dialog_account_balance"));
        click(paid, "purchase_dialog_confirm");
        wait.settle();
        assertTrue(completed[0]);
        assertEquals(0, TestCoins.balance(server, "carol"));
        assertEquals("Chapter Three", ReadingService.getInstance(app).getArticleContent(10803).toBlocking().first().titleEn);
        assertEquals("Chapter Three", ReadingService.getInstance(app).getArticleContent(11003).toBlocking().first().titleEn);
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

package com.solvilix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.api.coins.CoinsService;
import com.solvilix.app.BaseApplication;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.reader.activity.BookCategoryDetailActivity;
import com.solvilix.reader.activity.BookDetailActivity;
import com.solvilix.reader.activity.ExtensiveReadingActivity;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.reader.activity.SingleTopicDetailActivity;
import com.solvilix.reader.activity.TopicListActivity;
import com.solvilix.reader.common.api.client.BookDetailService;
import com.solvilix.reader.common.api.client.PayService;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.model.UserBook;
import com.solvilix.reader.fragment.BookArticlesFragment;
import com.solvilix.reader.fragment.BookLibraryFragment;
import com.solvilix.reader.fragment.HomeFragment;
import com.solvilix.reader.fragment.UserBookFragment;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The home tab's "my books" and "library" sub-tabs and the book page against the stub server:
 * alice's shelf in two sections paged by "more" and collapsed again, deleting a trial book at once
 * and a bought one after the confirm, bob's empty shelf and its way to the library, the library's
 * banner, pages and the screens they open, and the book page: description, chapters (a chapter
 * opens only for a book on the shelf that is bought or where the chapter is a trial one),
 * comments, related books and adding a book to my books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall phone: a page's rows all on screen
public class HomeBooksTest {

    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        // A reader per test that changes a shelf, so each starts from the seed.
        for (String name : new String[] {"dave", "erin", "fred"}) {
            Store.User user = new Store.User();
            user.username = name;
            server.store.addUser(user, name + "123", name + "@example.com");
        }
        resetServices();
    }

    /** The app's Retrofit services keep the API of the first server they met: bind them anew. */
    private static void resetServices() throws Exception {
        for (String name : new String[] {"ArticleService", "BookCategoryService", "BookCommentService",
                "BookDetailService", "PayService", "ReadingService", "TopicService"}) {
            TestServices.reset(Class.forName("com.solvilix.reader.common.api.client." + name));
        }
        TestServices.reset(CoinsService.class);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        resetServices();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReaderClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
    }

    /** Logs in through the app's client, keeps the user as the login screen does, opens home. */
    private AppDriver home(String username) {
        AppDriver.logInThroughClient(username, username + "123");
        AppDriver driver = new AppDriver().start(new Intent(app, HomeActivity.class)).settle();
        assertTrue(driver.screenText(), driver.current() instanceof HomeActivity);
        return driver;
    }

    // ---- 1: my books ----

    @Test
    public void myBooksShowsBothSectionsAndTheMoreButtonPagesOnAndCollapses() {
        AppDriver driver = home("alice");
        View shelf = tab(driver, UserBookFragment.class);
        assertEquals("泛读（8本）", text(shelf, "extensive_books_title"));
        assertEquals("精读（2本）", text(shelf, "intensive_books_title"));
        assertEquals(6, count(shelf, "extensive_books_list"));
        assertEquals(2, count(shelf, "intensive_books_list"));
        // The intensive section fits in one row: no "more" there.
        assertEquals(View.GONE, find(shelf, "intensive_books_more_button").getVisibility());

        // "more" fetches page 2: the two left show, and the button now collapses the section.
        click(driver, shelf, "extensive_books_more_button");
        assertEquals(8, count(shelf, "extensive_books_list"));
        assertEquals(View.VISIBLE, find(shelf, "extensive_books_more_button").getVisibility());
        click(driver, shelf, "extensive_books_more_button");
        assertEquals(6, count(shelf, "extensive_books_list"));
        click(driver, shelf, "extensive_books_more_button");
        assertEquals(8, count(shelf, "extensive_books_list"));
    }

    @Test
    public void trialBookGoesAtOnceBoughtBookAfterTheConfirm() {
        // dave: 小王子 (free, trial) and 动物农场, bought with coins credited by this test.
        addToShelf("dave", 101);
        addToShelf("dave", 103);
        buy("dave", 103);
        AppDriver driver = home("dave");
        View shelf = tab(driver, UserBookFragment.class);
        assertEquals("泛读（2本）", text(shelf, "extensive_books_title"));

        // Newest first: 动物农场, then 小王子. The trial book goes without a question.
        deleteBook(driver, shelf, "小王子");
        assertEquals("泛读（1本）", text(shelf, "extensive_books_title"));
        assertFalse(onShelf("dave", 101));

        // The bought one asks first; "取消" keeps it, "确认" removes it.
        Dialog before = ShadowDialog.getLatestDialog();
        deleteBook(driver, shelf, "动物农场");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != before && ask.isShowing());
        assertTrue(onShelf("dave", 103));
        button(ask, DialogInterface.BUTTON_NEGATIVE);
        driver.settle();
        assertTrue(onShelf("dave", 103));
        assertEquals(1, count(shelf, "extensive_books_list"));

        deleteBook(driver, shelf, "动物农场");
        Dialog again = ShadowDialog.getLatestDialog();
        button(again, DialogInterface.BUTTON_POSITIVE);
        driver.settle();
        assertFalse(onShelf("dave", 103));
        // Nothing left: the empty shelf shows.
        assertEquals(View.VISIBLE, find(shelf, "no_book_container").getVisibility());
    }

    @Test
    public void emptyShelfShowsItsTextAndTheLibraryButtonOpensTheLibraryTab() {
        AppDriver driver = home("bob");
        View shelf = tab(driver, UserBookFragment.class);
        assertEquals(View.GONE, find(shelf, "user_book_container").getVisibility());
        assertEquals(View.VISIBLE, find(shelf, "no_book_container").getVisibility());
        String texts = String.valueOf(AppDriver.visibleTexts(shelf));
        assertTrue(texts, texts.contains("书架上还没有书"));

        click(driver, shelf, "book_library_button");
        scrolled(driver);
        ViewPager pager = (ViewPager) find(homeFragment(driver).getView(), "tab_controller_pager");
        assertEquals(1, pager.getCurrentItem());
    }

    // ---- 2: the library ----

    @Test
    public void libraryBannerPagesAndTheScreensTheyOpen() {
        AppDriver driver = home("alice");
        ((TabLayout) find(homeFragment(driver).getView(), "tab_controller_tabs")).getTabAt(1).select();
        scrolled(driver);
        View library = tab(driver, BookLibraryFragment.class);

        // The banner holds the two promoted topics; a tap opens the topic with its books.
        ViewPager banner = (ViewPager) ((ViewGroup) find(library, "promotion_container")).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        driver.settle();
        assertTrue(driver.screenText(), driver.current() instanceof SingleTopicDetailActivity);
        String topic = driver.screenText();
        assertTrue(topic, topic.contains("童话里的英语") && topic.contains("夏洛的网") || topic.contains("名人传记") && topic.contains("乔布斯传"));
        back(driver);

        // Extensive page: recommended books and a row per tag, with the topic and latest links.
        String page = texts(driver, library);
        assertTrue(page, page.contains("小王子") && page.contains("小说") && page.contains("传记"));
        click(driver, library, "books_topic");
        assertTrue(driver.screenText(), driver.current() instanceof TopicListActivity);
        assertTrue(driver.screenText(), driver.screenText().contains("考试精读"));
        clickItem(driver, "topic_list", "考试精读");
        assertTrue(driver.screenText(), driver.current() instanceof SingleTopicDetailActivity);
        assertTrue(driver.screenText(), driver.screenText().contains("考研英语阅读"));
        back(driver);
        back(driver);
        click(driver, library, "books_latest");
        assertTrue(driver.screenText(), driver.current() instanceof BookCategoryDetailActivity);
        // Newest first: 物种起源 is the seed's latest.
        assertTrue(driver.screenText(), driver.screenText().startsWith("Screen: " + BookCategoryDetailActivity.class.getName() + "\n  物种起源"));
        back(driver);

        // Intensive page: a row per grade (its books: see the report on getGradeBookList's page 2).
        click(driver, library, "library_tab_intensive");
        scrolled(driver);
        page = texts(driver, library);
        assertTrue(page, page.contains("四级") && page.contains("雅思"));

        // Category page: tags and grades; a tag opens its books, a book its page.
        click(driver, library, "library_tab_category");
        scrolled(driver);
        page = texts(driver, library);
        assertTrue(page, page.contains("科普") && page.contains("雅思"));
        clickItem(driver, library, "book_category_topic", "科普");
        assertTrue(driver.screenText(), driver.current() instanceof BookCategoryDetailActivity);
        assertTrue(driver.screenText(), driver.screenText().contains("时间简史") && driver.screenText().contains("物种起源"));
        clickItem(driver, "category_detail_list", "时间简史");
        assertTrue(driver.screenText(), driver.current() instanceof BookDetailActivity);
        assertTrue(driver.screenText(), driver.screenText().contains("时间简史"));
    }

    // ---- 3: the book page ----

    @Test
    public void bookPageShowsDescriptionChaptersCommentsAndRelatedBooksAndAddsABook() throws Exception {
        home("erin");
        AppDriver driver = new AppDriver().start(BookDetailActivity.createIntent(app, 101)).settle();
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("小王子") && screen.contains("免费"));
        // The description tab first, the related books (老人与海 first); the comments tab: alice's, the newest.
        assertTrue(screen, screen.contains("适合英语泛读的经典作品") && screen.contains("老人与海"));
        ((TabLayout) driver.view("book_detail_tabs")).getTabAt(2).select();
        scrolled(driver);
        assertTrue(driver.screenText(), driver.screenText().contains("每读一遍都有新的感受。"));
        driver.screenshot(new File("target/screens/book_detail.png"));

        // Not on erin's shelf: the chapters don't open, the add button shows.
        assertEquals(View.VISIBLE, driver.view("book_detail_add").getVisibility());
        assertEquals(null, tapChapter(driver, 10101));

        // Added (free): on the shelf as a trial, the button goes, the chapters open.
        driver.click("book_detail_add").settle();
        assertTrue(onShelf("erin", 101));
        assertEquals(View.GONE, driver.view("book_detail_add").getVisibility());
        assertNotNull(tapChapter(driver, 10104));

        // A paid book is added as a trial the same way.
        driver = new AppDriver().start(BookDetailActivity.createIntent(app, 104)).settle();
        assertTrue(driver.screenText(), driver.screenText().contains("500 贝壳"));
        driver.click("book_detail_add").settle();
        assertTrue(onShelf("erin", 104));
    }

    /** The gate: a trial chapter of a book on the shelf opens, a locked one only once bought. */
    @Test
    public void chapterOpensWhenBoughtOrTrialAndStaysShutOtherwise() {
        addToShelf("fred", 102);
        home("fred");
        AppDriver driver = new AppDriver().start(BookDetailActivity.createIntent(app, 102)).settle();
        Intent trial = tapChapter(driver, 10201);
        assertNotNull(trial);
        assertEquals(ExtensiveReadingActivity.class.getName(), trial.getComponent().getClassName());
        assertEquals(null, tapChapter(driver, 10203));

        buy("fred", 102);
        driver = new AppDriver().start(BookDetailActivity.createIntent(app, 102)).settle();
        assertNotNull(tapChapter(driver, 10203));
    }

    // ---- helpers ----

    private void addToShelf(String username, long bookId) {
        login(username);
        BookDetailService.getInstance(app).tryBook(bookId).toBlocking().first();
    }

    /** Test code only: coins for the book's price, then the purchase through the app's service. */
    private void buy(String username, long bookId) {
        login(username);
        TestCoins.credit(server, username, 600);
        PayService.getInstance(app).buyBook(bookId).toBlocking().first();
    }

    private void login(String username) {
        final boolean[] done = new boolean[1];
        APIClient.getInstance().login(app, username, username + "123", new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                done[0] = true;
            }
        });
        new AppDriver().settle(5000);
        assertTrue(done[0]);
    }

    /** Asks the server for the logged-in user's extensive shelf (the users here have fewer than 7). */
    private boolean onShelf(String username, long bookId) {
        for (UserBook book : ReadingService.getInstance(app).getUserBooks(1, 1).toBlocking().first().objects) {
            if (book.id == bookId) {
                return true;
            }
        }
        return false;
    }

    private HomeFragment homeFragment(AppDriver driver) {
        return (HomeFragment) ((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("home");
    }

    private View tab(AppDriver driver, Class<? extends Fragment> type) {
        for (Fragment f : homeFragment(driver).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on " + driver.screenText());
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", "com.solvilix");
    }

    private View find(View root, String name) {
        View v = root.findViewById(id(name));
        assertNotNull(name, v);
        return v;
    }

    private String text(View root, String name) {
        return String.valueOf(((TextView) find(root, name)).getText());
    }

    private int count(View root, String name) {
        return ((RecyclerView) find(root, name)).getAdapter().getItemCount();
    }

    private void click(AppDriver driver, View root, String name) {
        find(root, name).performClick();
        driver.settle();
    }

    private void back(AppDriver driver) {
        driver.current().finish();
        driver.settle();
    }

    private static void button(Dialog dialog, int which) {
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }

    /** Long-press on the book, then its delete button. */
    private void deleteBook(AppDriver driver, View shelf, String title) {
        RecyclerView list = (RecyclerView) find(shelf, "extensive_books_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (AppDriver.visibleTexts(item).contains(title)) {
                item.performLongClick();
                View delete = find(item, "book_delete_btn");
                assertEquals(View.VISIBLE, delete.getVisibility());
                delete.performClick();
                driver.settle();
                return;
            }
        }
        throw new AssertionError("no book " + title + " in " + AppDriver.visibleTexts(list));
    }

    private static String texts(AppDriver driver, View root) {
        return String.valueOf(AppDriver.visibleTexts(root));
    }

    /** Ends the pagers' page-change scroll, which a phone runs as it draws frames. */
    private static void scrolled(AppDriver driver) {
        driver.settle();
        endScrolls(driver.current().getWindow().getDecorView());
        driver.settle();
    }

    private static void endScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endScrolls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void clickItem(AppDriver driver, String listName, String title) {
        clickItem(driver, driver.current().getWindow().getDecorView(), listName, title);
    }

    private void clickItem(AppDriver driver, View root, String listName, String title) {
        AdapterView<?> list = (AdapterView<?>) find(root, listName);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.visibleTexts(list.getChildAt(i)).contains(title)) {
                int position = list.getFirstVisiblePosition() + i;
                if (list instanceof AbsListView && list.getOnItemClickListener() != null) {
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                } else {
                    tappable(list.getChildAt(i)).performClick();
                }
                driver.settle();
                return;
            }
        }
        throw new AssertionError("no item " + title + " in " + AppDriver.visibleTexts(list));
    }

    /** The row, or the part of it that takes taps (a topic row's picture). */
    private static View tappable(View view) {
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
            return view;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = tappable(((ViewGroup) view).getChildAt(i));
            if (child.hasOnClickListeners()) {
                return child;
            }
        }
        return view;
    }

    /** Taps the chapter in the chapters tab; the screen it started, or null. */
    private Intent tapChapter(AppDriver driver, long articleId) {
        BookDetailActivity detail = (BookDetailActivity) driver.current();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookArticlesFragment) {
                AdapterView<?> list = (AdapterView<?>) find(f.getView(), "articles");
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (((com.solvilix.reader.model.BookArticle) list.getAdapter().getItem(i)).article.id == articleId) {
                        list.performItemClick(null, i, i);
                        // Taken off the list the driver follows: the reading screen stays unopened.
                        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
                        return started == null ? null : started.intent;
                    }
                }
                throw new AssertionError("no chapter " + articleId);
            }
        }
        throw new AssertionError("no chapter list on " + driver.screenText());
    }
}

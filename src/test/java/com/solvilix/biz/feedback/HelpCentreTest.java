/*
 * Runs the help-centre screens in Robolectric against a stub server that is started once for the
 * class and pointed at before each test. The article test opens HelpDetailActivity for one slug
 * and reads the HTML that the activity hands to its WebView. The two list tests use a
 * HelpDetailActivity only as a host: listOf adds a HelpFragment or FAQFragment to it and returns
 * the fragment's ListView. They then read the adapter's rows and click them, checking the intent
 * each click starts and its extras.
 */
package com.solvilix.biz.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.solvilix.R;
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
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;

/**
 * The help centre pieces of the feedback hub on the stub server: the help article page
 * (HelpDetailActivity, by slug), and the FAQ and help tabs (FAQFragment, HelpFragment), which list
 * what api/v1/help/ holds and open the article or answer that a row names.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {

    /**
     * Shared by every test in the class; started in startServer and stopped once at the end.
     */
    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, so every screen started afterwards sends its requests to this
        // server's base URL.
        AppDriver.useServer(server.baseUrl());
    }

    @Test
    public void articlePageShowsTheArticleBody() {
        AppDriver driver = new AppDriver();
        driver.start(HelpDetailActivity.createIntent(app, "buy-book")).settle();
        HelpDetailActivity activity = (HelpDetailActivity) driver.current();
        // The article comes through loadDataWithBaseURL rather than a URL load, so the check reads
        // the last such call and not getLastLoadedUrl.
        ShadowWebView web = shadowOf((android.webkit.WebView) activity.findViewById(R.id.html));
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertNotNull(page);
        assertTrue(page.data, page.data.contains("在书籍详情页点击购买"));
        // The data must also name the help stylesheet, so the check covers the page around the
        // article as well as its text.
        assertTrue(page.data, page.data.contains("help/css/style.css"));
    }

    /**
     * Uses commitNow so the fragment's view exists as soon as the call returns, then settles so
     * the list's load can finish. The current activity must be a HelpDetailActivity, or the cast
     * fails.
     */
    private ListView listOf(AppDriver driver, Fragment fragment) {
        HelpDetailActivity host = (HelpDetailActivity) driver.current();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        driver.settle();
        return (ListView) fragment.getView().findViewById(R.id.help_list);
    }

    @Test
    public void helpTabListsCategoriesAndOpensAnArticle() {
        AppDriver driver = new AppDriver();
        // The slug only lets the host activity start; its own article is not checked here.
        driver.start(HelpDetailActivity.createIntent(app, "how-to-read")).settle();
        HelpDetailActivity host = (HelpDetailActivity) driver.current();
        ListView list = listOf(driver, new HelpFragment());
        // 2 categories, 2 + 1 articles.
        assertEquals(5, list.getAdapter().getCount());
        // Categories and articles share one flat list: row 0 is the first category, rows 1 and 2
        // are its articles, row 3 is the second category and row 4 is its one article.
        assertEquals("阅读", list.getAdapter().getItem(0));
        assertEquals("账号与支付", list.getAdapter().getItem(3));
        shadowOf(list).performItemClick(4);
        // getNextStartedActivity takes the intent off the queue, so the null check below sees only
        // what the category click started.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HelpDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("buy-book", next.getStringExtra("slug"));
        // A category row opens nothing.
        shadowOf(list).performItemClick(0);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void faqTabOpensAnswerOrLinkedArticle() {
        AppDriver driver = new AppDriver();
        driver.start(HelpDetailActivity.createIntent(app, "how-to-read")).settle();
        HelpDetailActivity host = (HelpDetailActivity) driver.current();
        ListView list = listOf(driver, new FAQFragment());
        // Row 0 is answered on its own screen, while row 1 points to a help article by slug.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("忘记密码怎么办？", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        Intent answer = shadowOf(host).getNextStartedActivity();
        assertEquals(FAQDetailActivity.class.getName(), answer.getComponent().getClassName());
        // The question text is passed on as the answer screen's title.
        assertEquals("忘记密码怎么办？", answer.getStringExtra("title"));

        shadowOf(list).performItemClick(1);
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(HelpDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("buy-book", article.getStringExtra("slug"));
    }
}

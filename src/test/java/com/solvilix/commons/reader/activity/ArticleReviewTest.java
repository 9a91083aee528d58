package com.solvilix.commons.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.app.BaseApplication;
import com.solvilix.http.APIClient;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * An article's reviews, as the reading screen opens them after finishing: the reviews from the
 * server with a vote that goes up and comes back down, publishing one's own review (an empty one is
 * refused before anything is sent), sharing to Weibo through the server (WeChat is offered only
 * when WeChat is installed) and the link to the reading stats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
// The vote test reads the list the page loads as it opens; in a sandbox's very first test that load
// was seen not to arrive, so the tests that do not read the list run first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArticleReviewTest {

    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        // A reader of her own for the empty review, whatever the other tests published.
        Store.User erin = new Store.User();
        erin.username = "erin";
        erin.nickname = "Erin";
        server.store.addUser(erin, "erin123", "erin@example.com");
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
        ReadingClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        logIn("alice");
    }

    /** The review page of 小王子's first chapter, as the reading screen opens it. */
    private AppDriver reviews() {
        AppDriver driver = new AppDriver().start(ArticleReviewActivity.createIntent(app, 10101, "", "", null, "第一章"))
                .settle();
        assertTrue(driver.screenText(), driver.current() instanceof ArticleReviewActivity);
        // The reviews come after the user's own review: wait for bob's (a busy machine is slow).
        for (int i = 0; i < 10 && !driver.screenText().contains("Bob"); i++) {
            driver.settle();
        }
        return driver;
    }

    @Test
    public void votesPublishesAndOpensTheStats() {
        AppDriver driver = reviews();
        assertTrue(driver.screenText(), driver.screenText().contains("The drawing of the snake"));

        // The vote goes up on the server, then back down.
        View bob = row(driver, "Bob");
        bob.findViewById(R.id.vote_image).performClick();
        driver.settle();
        assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) row(driver, "Bob").findViewById(R.id.num_vote)).getText().toString());
        row(driver, "Bob").findViewById(R.id.vote_image).performClick();
        driver.settle();
        assertEquals("取消点赞！", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) row(driver, "Bob").findViewById(R.id.num_vote)).getText().toString());

        // Publishing: the new review comes back to the top of the list.
        shadowOf(driver.current()).clickMenuItem(R.id.publish);
        driver.settle();
        assertTrue(driver.screenText(), driver.current() instanceof NewArticleReviewActivity);
        driver.type("content", "  A pilot, a desert and a little prince.  ");
        shadowOf(driver.current()).clickMenuItem(R.id.publish);
        driver.settle();
        assertTrue(driver.screenText(), driver.current() instanceof ArticleReviewActivity);
        ListView list = (ListView) driver.view("review_list");
        assertEquals("A pilot, a desert and a little prince.",
                ((TextView) row(driver, "Alice").findViewById(R.id.content)).getText().toString());
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Opened again, the editor holds the published review.
        shadowOf(driver.current()).clickMenuItem(R.id.publish);
        driver.settle();
        assertEquals("A pilot, a desert and a little prince.",
                ((TextView) driver.view("content")).getText().toString());
        driver.current().finish();
        driver.settle();

        driver.click("go_stats").settle();
        assertTrue(driver.screenText(), driver.current() instanceof ReadingStatsActivity);
    }

    @Test
    public void anEmptyReviewIsRefusedAndNothingIsPublished() {
        logIn("erin");
        AppDriver driver = reviews();
        shadowOf(driver.current()).clickMenuItem(R.id.publish);
        driver.settle();
        driver.type("content", "   ");
        shadowOf(driver.current()).clickMenuItem(R.id.publish);
        driver.settle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof NewArticleReviewActivity);
        driver.current().finish();
        driver.settle();
        assertFalse(driver.screenText(), driver.screenText().contains("Erin"));
    }

    @Test
    public void sharesToWeiboThroughTheServerAndOffersWechatWhenInstalled() {
        AppDriver driver = reviews();
        RoboMenu menu = new RoboMenu(driver.current());
        driver.current().onCreateOptionsMenu(menu);
        // The WeChat stand-in reports its app installed.
        assertTrue(menu.findItem(R.id.share_to_contract).isVisible());
        assertTrue(menu.findItem(R.id.share_to_zone).isVisible());

        shadowOf(driver.current()).clickMenuItem(R.id.share_to_weibo);
        driver.settle();
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    /** The list row showing the review of the user with this nickname. */
    private static View row(AppDriver driver, String nickname) {
        ListView list = (ListView) driver.view("review_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = (TextView) child.findViewById(R.id.nickname);
            if (name != null && nickname.equals(name.getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no review by " + nickname + " on " + driver.screenText());
    }

    /** Logs in through the app's client and keeps the user as the login screen does. */
    private void logIn(String username) {
        AppDriver.logInThroughClient(username, username + "123");
    }
}

/*
 * Runs one end-to-end scenario under Robolectric against a single stub server that is started once
 * for the class from the seed store and shared by the whole test. CommunityTabDriver.logIn
 * switches the signed-in user in place, and AppDriver walks the screens, with each settle letting
 * queued work finish before the next assertion. The article page is checked from two sides: the
 * asset text must declare the render function, and the WebView shadow must show the asset loaded
 * and then a javascript: call to that function after onPageFinished is fired by hand.
 */
package com.solvilix.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.solvilix.community.CommunityTabDriver;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

/**
 * Curated articles from the community tab: alice opens an article (its page,
 * assets/community/article.html, gets it through renderArticle), likes it and comments on it;
 * bob replies to her comment; the tab's choiceness row then opens the replies to her comments.
 */
@RunWith(RobolectricTestRunner.class)
public class FootprintTest {
    /**
     * Static so the class-level hooks can start and stop it; everything the test writes stays in
     * it until stopServer.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The assertions rely on the seed data, such as the title "Reading a little every day" and
        // the id 31 used later for the comment list.
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void readLikeCommentAndReplies() throws Exception {
        CommunityTabDriver.logIn(server.baseUrl(), "alice", "alice123");
        AppDriver driver = CommunityTabDriver.communityTab();
        CommunityTabDriver.tapRow(driver, "精选");
        assertEquals(FootprintActivity.class, driver.current().getClass());
        CommunityTabDriver.tapListRow(driver, "Reading a little every day");
        assertEquals(FootprintDetailsActivity.class, driver.current().getClass());

        // With the \A delimiter, next() returns the whole stream as one token, the full asset
        // text.
        String page = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("community/article.html"), "UTF-8")
                .useDelimiter("\\A").next();
        assertTrue(page.contains("function renderArticle(article)"));
        WebView web = (WebView) driver.view("html");
        // The shadow WebView runs no page and only records URLs, so the last loaded URL shows what
        // the activity asked for.
        assertEquals("file:///android_asset/community/article.html", shadowOf(web).getLastLoadedUrl());
        // The activity pushes the article in only when the page reports it is finished; without
        // this call the last URL would still be the asset.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/community/article.html");
        String js = shadowOf(web).getLastLoadedUrl();
        // Passing js as the message prints the actual URL if the check fails.
        assertTrue(js, js.startsWith("javascript:renderArticle({") && js.contains("Ten minutes a day is enough to keep going."));

        driver.click("like").settle();
        // The label carries the like count after the click, so the expected text follows from the
        // seed's likes for this article plus this one.
        assertEquals("已赞4", ((TextView) driver.view("like")).getText().toString());

        // no comments yet: the comment button opens the composer
        driver.click("comment").settle();
        assertEquals(FootprintNewCommentActivity.class, driver.current().getClass());
        driver.type("content", "Ten minutes before bed works for me.");
        send(driver);
        assertEquals(FootprintDetailsActivity.class, driver.current().getClass());
        // The label now counts the one comment just sent.
        assertEquals("评论1", ((TextView) driver.view("comment")).getText().toString());

        // bob replies to her comment from the article's comment list
        CommunityTabDriver.logIn(server.baseUrl(), "bob", "bob123");
        // This starts bob's driver directly on the comment list for article 31, under the session
        // that logIn has just switched to bob.
        AppDriver bob = new AppDriver().start(FootprintCommentActivity.createIntent(RuntimeEnvironment.getApplication(), 31)).settle();
        android.view.View row = CommunityTabDriver.text(bob, "Ten minutes before bed works for me.");
        // This climbs from the text to the row that is a direct child of the ListView, so the
        // reply button is found in her comment's row and not in another row.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(CommunityTabDriver.id(bob, "img_reply")).performClick();
        bob.type("reply_content", "Good idea, I will try it.").click("send_reply").settle();
        assertEquals("回复成功!", ShadowToast.getTextOfLatestToast());

        // alice: the reply notification sends the choiceness row to the replies to her comments
        CommunityTabDriver.logIn(server.baseUrl(), "alice", "alice123");
        AppDriver again = CommunityTabDriver.communityTab();
        CommunityTabDriver.tapRow(again, "精选");
        // The same row tap as before now lands on the replies screen, because bob's reply has
        // reached her.
        assertEquals(FootprintReplyedCommentActivity.class, again.current().getClass());
        assertTrue(again.screenText(), again.screenText().contains("Good idea, I will try it."));
    }

    private static void send(AppDriver driver) {
        // This looks up the menu item id by name in the com.solvilix package, then hands it to
        // onOptionsItemSelected as a RoboMenuItem; settle lets the send complete.
        int id = driver.current().getResources().getIdentifier("send", "id", "com.solvilix");
        driver.current().onOptionsItemSelected(new RoboMenuItem(id));
        driver.settle();
    }
}

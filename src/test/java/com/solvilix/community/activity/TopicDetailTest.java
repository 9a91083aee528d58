/*
 * Exercises the thread screen, whose content is an HTML page in a WebView, under Robolectric,
 * where the WebView shadow only records the URLs loaded. The test therefore plays the page's side
 * itself. It fires onPageFinished and feeds the app-scheme links the page would follow into the
 * same WebViewClient's shouldOverrideUrlLoading. It then reads each javascript:convert(...) call
 * that the activity sends back from the last loaded URL. The arguments of convert show what each
 * action did: after the first load the append flag is false, after a reply it is true, and after
 * an edit it is false again. The seed data supplies thread 11, bob's post 21 and her post 22.
 */
package com.solvilix.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvilix.biz.forum.activity.EditReplyActivity;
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

import java.io.InputStream;
import java.util.Scanner;

/**
 * A thread from the forum as alice: its page (assets/community/thread.html) gets the posts through
 * convert(...), and the page's links reply (an empty reply refused), edit her own post, open an
 * author; the menu copies the thread's link.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {
    /**
     * This is the prefix of the links the page raises; the activity handles them through
     * shouldOverrideUrlLoading instead of loading them.
     */
    private static final String APP = "examplecommunity://www.forum.example";
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The assertions depend on the seed's thread, posts and users.
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void readReplyEditCopyAndAuthor() throws Exception {
        CommunityTabDriver.logIn(server.baseUrl(), "alice", "alice123");
        AppDriver driver = CommunityTabDriver.communityTab();
        CommunityTabDriver.tapRow(driver, "论坛");
        // bob's reply to her opens the forum on the replies to her
        CommunityTabDriver.tapText(driver, "最新的");
        CommunityTabDriver.tapListRow(driver, "How do you remember new words?");
        // The activity is kept so its menu and clipboard can be used after other screens have
        // opened on top of it.
        TopicDetailActivity screen = (TopicDetailActivity) driver.current();

        // the page the screen loads holds the function it calls and the links it answers
        String page = asset("community/thread.html");
        // The check of the declared parameters (posts, append, userId, reverse) makes sure the
        // activity's call matches the page's function.
        assertTrue(page.contains("function convert(posts, append, userId, reverse)"));
        // The page follows this link when it has finished rendering, and the activity reacts to
        // it.
        assertTrue(page.contains("examplecommunity://renderfinish"));
        WebView web = (WebView) driver.view("html");
        // Loading can be deferred, so the test settles up to 10 times until the shadow has
        // recorded a URL.
        for (int i = 0; i < 10 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            driver.settle();
        }
        assertEquals("file:///android_asset/community/thread.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient page1 = shadowOf(web).getWebViewClient();
        // Firing this by hand is what makes the activity send the posts to the page.
        page1.onPageFinished(web, "file:///android_asset/community/thread.html");
        String js = shadowOf(web).getLastLoadedUrl();
        // The first load passes append false, userId 1 and reverse false.
        assertTrue(js, js.startsWith("javascript:convert([") && js.endsWith("],false,1,false)"));
        assertTrue(js, js.contains("I review them every evening.") && js.contains("Spaced repetition works for me."));
        page1.shouldOverrideUrlLoading(web, "examplecommunity://renderfinish");
        // Only after the renderfinish link is the web view expected to be visible.
        assertEquals(View.VISIBLE, web.getVisibility());

        // reply to bob's post
        page1.shouldOverrideUrlLoading(web, APP + "/post/21/reply/");
        assertEquals(View.VISIBLE, driver.view("reply_frame").getVisibility());
        // Sending with an empty reply field is refused with a toast, and nothing is posted.
        driver.click("send_reply").settle();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        // The reply link for post 21 is raised again before the text is typed and sent.
        page1.shouldOverrideUrlLoading(web, APP + "/post/21/reply/");
        driver.type("reply_content", "Thanks, I will try it.").click("send_reply").settle();
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        js = shadowOf(web).getLastLoadedUrl();
        // A successful reply passes append true, so the new post is added to the page instead of
        // the page being rebuilt.
        assertTrue(js, js.startsWith("javascript:convert([") && js.contains("Thanks, I will try it.") && js.endsWith(",true,1,false)"));

        // edit her own post: the editor opens with its text and hands the new one back to the page
        page1.shouldOverrideUrlLoading(web, APP + "/post/22/edit/");
        // Settling lets the editor activity start.
        driver.settle();
        assertEquals(EditReplyActivity.class, driver.current().getClass());
        driver.type("content", "Spaced repetition, every day.");
        int publish = driver.current().getResources().getIdentifier("publish", "id", "com.solvilix");
        driver.current().onOptionsItemSelected(new RoboMenuItem(publish));
        driver.settle();
        assertEquals(TopicDetailActivity.class, driver.current().getClass());
        js = shadowOf(web).getLastLoadedUrl();
        // After the edit, append is false again, so the page is rendered from the full post list,
        // which now holds the new text.
        assertTrue(js, js.contains("Spaced repetition, every day.") && js.endsWith(",false,1,false)"));

        // copy the thread's link
        int copy = screen.getResources().getIdentifier("copy_link", "id", "com.solvilix");
        screen.onOptionsItemSelected(new RoboMenuItem(copy));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's address for thread 11, the thread opened above.
        assertEquals(server.baseUrl() + "forum/thread/11/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the author's name opens bob's profile
        page1.shouldOverrideUrlLoading(web, APP + "/author/post/21/");
        driver.settle();
        // The author link for post 21 opens the profile of bob, who wrote that post.
        assertEquals(UserProfileActivity.class, driver.current().getClass());
        assertTrue(driver.screenText(), driver.screenText().contains("Bob"));
    }

    private static String asset(String path) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path);
        // With the \A delimiter, next() returns the whole asset as one string.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}

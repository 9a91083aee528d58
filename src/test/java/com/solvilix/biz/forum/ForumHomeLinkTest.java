/*
 * Checks two forum entry points under Robolectric against one stub server shared by the class. The
 * first path opens the in-app web page, finds its WebView inside the window's view tree and hands
 * the forum URL straight to the page's WebViewClient, as a tapped link would. The second starts
 * the topic search with a query and reads the screen's text. The forum service binding is reset
 * before and after the class, so neither this class nor a later one reuses a client built for
 * another server.
 */
package com.solvilix.biz.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solvilix.biz.forum.activity.ForumHomeActivity;
import com.solvilix.biz.forum.activity.ForumTopicSearchActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The newer forum screens where the app opens them: a web page's forum link opens the forum
 * home; a topic search with no match shows the search's empty text.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumHomeLinkTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        resetForumService();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        resetForumService();
    }

    /** The Retrofit service keeps the API of the first server it met: bind it anew. */
    private static void resetForumService() throws Exception {
        TestServices.reset("com.solvilix.biz.common.api.service.ForumService");
    }

    @Test
    public void forumLinkAndEmptySearch() {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        AppDriver driver = new AppDriver()
                .start(SolvilixWebPageActivity.createIntent(app, server.baseUrl() + "web/pages/reading-week/")).settle();
        WebView web = webView(driver.current().getWindow().getDecorView());
        // Robolectric's WebView loads nothing, so the link is reported to the client directly; the
        // returned boolean is not checked, only the screen that results.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "web/forum");
        driver.settle();
        assertEquals(ForumHomeActivity.class, driver.current().getClass());

        driver.start(ForumTopicSearchActivity.createIntent(app, "no such words")).settle();
        // The screen text doubles as the failure message, so a miss shows what the search screen
        // did display.
        assertTrue(driver.screenText(), driver.screenText().contains("没有找到相关帖子"));
    }

    /**
     * Depth-first search in child order: returns the first WebView met, or null when the tree
     * holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.solvilix.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvilix.community.CommunityTabDriver;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The forum from the community tab as bob: the newest threads load on opening, the "replies to
 * me" tab lists Alice's reply to him, a sub-forum from the drop-down lists only its threads, and
 * a thread opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void newestRepliesSubForumAndThread() {
        CommunityTabDriver.logIn(server.baseUrl(), "bob", "bob123");
        AppDriver driver = CommunityTabDriver.communityTab();
        CommunityTabDriver.tapRow(driver, "论坛");
        assertEquals(ForumActivity.class, driver.current().getClass());
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("How do you remember new words?"));
        assertTrue(screen, screen.contains("What are you reading this week?"));

        CommunityTabDriver.tapText(driver, "最近回复我");
        assertTrue(driver.screenText(), driver.screenText().contains("Spaced repetition works for me."));

        // the drop-down's second entry is the first sub-forum the server lists: English
        ForumActivity forum = (ForumActivity) driver.current();
        forum.getSupportActionBar().setSelectedNavigationItem(1);
        driver.settle();
        assertNotNull(driver.screenText(), CommunityTabDriver.text(driver, "How do you remember new words?"));
        assertNull(driver.screenText(), CommunityTabDriver.text(driver, "What are you reading this week?"));

        CommunityTabDriver.tapListRow(driver, "How do you remember new words?");
        assertEquals(TopicDetailActivity.class, driver.current().getClass());
    }
}

package com.solvilix.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solvilix.common.activity.BadgeActivity;
import com.solvilix.community.CommunityTabDriver;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Profiles and private messages from the community tab: alice's own profile (the avatar), bob's
 * profile from a thread's author link, "send to me" there (an empty subject refused), and bob
 * reading the message in the tab's short-message list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMessageTest {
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
    public void profilesAndShortMessage() {
        CommunityTabDriver.logIn(server.baseUrl(), "alice", "alice123");
        AppDriver driver = CommunityTabDriver.communityTab();
        driver.click("container_avatar").settle();
        // Her new badge (its notification lights the avatar) comes first: claimed, the avatar
        // opens her profile.
        assertEquals(BadgeActivity.class, driver.current().getClass());
        CommunityTabDriver.tapText(driver, "领取");
        driver.current().finish();
        driver.settle();
        driver.click("container_avatar").settle();
        assertEquals(MyProfileActivity.class, driver.current().getClass());
        String mine = driver.screenText();
        assertTrue(mine, mine.contains("Alice") && mine.contains("我的徽章") && mine.contains("First check-in"));
        driver.current().finish();
        driver.settle();

        // bob's profile from his post's author link, then "send to me"
        CommunityTabDriver.tapRow(driver, "论坛");
        // bob's reply to her opens the forum on the replies to her
        CommunityTabDriver.tapText(driver, "最新的");
        CommunityTabDriver.tapListRow(driver, "How do you remember new words?");
        WebView web = (WebView) driver.view("html");
        for (int i = 0; i < 10 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            driver.settle();
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "examplecommunity://www.forum.example/author/post/21/");
        driver.settle();
        assertEquals(UserProfileActivity.class, driver.current().getClass());
        assertTrue(driver.screenText(), driver.screenText().contains("Bob"));
        driver.click("btn_send_to_me").settle();
        assertEquals(NewSMSActivity.class, driver.current().getClass());
        driver.type("content", "Shall we read the same book?");
        send(driver);
        assertEquals("请填写主题", ShadowToast.getTextOfLatestToast());
        driver.type("subject", "Reading together");
        send(driver);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(UserProfileActivity.class, driver.current().getClass());

        // bob finds it in the tab's short messages
        CommunityTabDriver.logIn(server.baseUrl(), "bob", "bob123");
        AppDriver bob = CommunityTabDriver.communityTab();
        CommunityTabDriver.tapRow(bob, "短消息");
        assertTrue(bob.screenText(), bob.screenText().contains("Reading together"));
        CommunityTabDriver.tapListRow(bob, "Reading together");
        assertTrue(bob.screenText(), bob.screenText().contains("Shall we read the same book?"));
    }

    private static void send(AppDriver driver) {
        int id = driver.current().getResources().getIdentifier("publish", "id", "com.solvilix");
        driver.current().onOptionsItemSelected(new RoboMenuItem(id));
        driver.settle();
    }
}

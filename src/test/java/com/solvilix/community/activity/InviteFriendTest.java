package com.solvilix.community.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Invite friends as alice: the referral link from the server (shown without "http://"), a tap
 * hints at the long press, a long press copies the link.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {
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
    public void linkTapAndCopy() {
        CommunityTabDriver.logIn(server.baseUrl(), "alice", "alice123");
        Context app = RuntimeEnvironment.getApplication();
        // nothing in the app opens the screen: it is started over the home screen
        AppDriver driver = CommunityTabDriver.communityTab();
        driver.current().startActivity(InviteFriendActivity.createIntent(driver.current()));
        driver.settle();
        String link = server.baseUrl().substring("http://".length()) + "invite/alice/";
        assertEquals(link, ((android.widget.TextView) driver.view("textview_invite_link")).getText().toString());

        driver.click("textview_invite_link");
        assertEquals("长按复制到剪切板", ShadowToast.getTextOfLatestToast());
        driver.view("textview_invite_link").performLongClick();
        assertEquals("该链接已经复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());
    }
}

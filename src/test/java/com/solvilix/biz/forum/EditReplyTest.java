/*
 * Logs in through a raw HTTP POST and saves the returned cookie in the app's
 * PersistentCookieStore, which is cleared first. It then drives EditReplyActivity for two posts.
 * publish selects the screen's publish menu item by its resource id, and get reads thread 11's
 * posts to see whether an edit landed. The order matters: useServer, then clearing cookies, then
 * logIn, so that only this login's session is in the store.
 */
package com.solvilix.biz.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.forum.activity.EditReplyActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestHttp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Editing one's own forum reply against the stub server: blank text is refused on the screen, an
 * edit is saved on the server and handed back with result code 1, and someone else's post is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditReplyTest {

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
    public void editOwnReply() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        PersistentCookieStore.getInstance(app).removeAll();
        logIn(app, "bob", "bob123");

        // post 21 is bob's
        AppDriver driver = new AppDriver();
        // The starting text has surrounding spaces, while the result below is expected trimmed.
        driver.start(EditReplyActivity.createIntent(app, 21, "  old text ")).settle();
        Activity screen = driver.current();
        assertEquals(EditReplyActivity.class, screen.getClass());

        driver.type("content", "   ");
        publish(screen);
        driver.settle();
        // Whitespace-only text is refused with a toast, and the screen is not finished.
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

        driver.type("content", "  new words, new habits  ");
        publish(screen);
        driver.settle();
        assertTrue(screen.isFinishing());
        // The result code is 1, not RESULT_OK.
        assertEquals(1, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        Intent result = org.robolectric.Shadows.shadowOf(screen).getResultIntent();
        // Trimmed: "  new words, new habits  " comes back as "new words, new habits".
        assertEquals("new words, new habits", result.getStringExtra("result"));
        // The id must be stored as a long; if it is missing or stored as another type,
        // getLongExtra returns the default of -1 and the check fails.
        assertEquals(21L, result.getLongExtra("id", -1));
        // Read without a cookie, straight from the server.
        String thread = get("api/v1/forum/thread/11/post/");
        assertTrue(thread, thread.contains("\"body\":\"new words, new habits\""));

        // post 22 is not bob's: refused (the stub answers HTTP 403, whose status text the screen
        // shows), the screen stays open and the post is unchanged
        AppDriver other = new AppDriver();
        // A second driver uses the same cookie store, so the same user tries to edit post 22.
        other.start(EditReplyActivity.createIntent(app, 22, "x")).settle();
        other.type("content", "not mine");
        publish(other.current());
        other.settle();
        assertTrue(!other.current().isFinishing());
        // The server's copy must not contain the refused text.
        assertTrue(!get("api/v1/forum/thread/11/post/").contains("not mine"));
    }

    /**
     * Looks up the "publish" id by name in the com.solvilix package at runtime; getIdentifier
     * returns 0 if no such id exists.
     */
    private static void publish(Activity screen) {
        int id = screen.getResources().getIdentifier("publish", "id", "com.solvilix");
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(id));
    }

    /**
     * Same login exchange as the form POST above, but no session value is kept, since get sends no
     * cookie.
     */
    private static void logIn(Context app, String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/account/login/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        out.close();
        String setCookie = c.getHeaderField("Set-Cookie");
        TestHttp.read(c.getInputStream());
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(Cookie.parse(url, setCookie)));
    }

    /**
     * Opens a plain connection with no Cookie header.
     */
    private static String get(String path) throws Exception {
        return TestHttp.read(new URL(server.baseUrl() + path).openConnection().getInputStream());
    }
}

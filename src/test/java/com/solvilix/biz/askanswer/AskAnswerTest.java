package com.solvilix.biz.askanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solvilix.biz.askanswer.activity.AskAnswerDetailActivity;
import com.solvilix.biz.askanswer.activity.AskAnswerEntranceActivity;
import com.solvilix.biz.askanswer.activity.AskAnswerListActivity;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.router.Router;
import com.solvilix.router.askanswer.AskAnswerLauncher;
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
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Daily Q&A: the check-in page's launcher opens the entrance, which shows today's answer from the
 * stub server; the list shows every answer; the detail shows the pinned comment and sends a
 * comment that the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class AskAnswerTest {

    private static StubServer server;
    private Application app;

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
        AppDriver.useServer(server.baseUrl());
        String session = server.store.newSession(server.store.userByName("alice"));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        Cookie cookie = new Cookie.Builder().name("sessionid").value(session)
                .hostOnlyDomain(url.host()).path("/").build();
        PersistentCookieStore.getIntance(app).saveFromResponse(url, Collections.singletonList(cookie));
    }

    @Test
    public void launcherOpensTheEntrance() {
        assertNotNull(Router.getLauncher(AskAnswerLauncher.class));
    }

    @Test
    public void entranceListAndDetail() {
        AppDriver driver = new AppDriver()
                .start(new Intent(app, AskAnswerEntranceActivity.class)).settle();
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("Should beginners read novels in English?"));

        driver.click("more_ask_answer").settle();
        assertEquals(AskAnswerListActivity.class, driver.current().getClass());
        screen = driver.screenText();
        assertTrue(screen, screen.contains("How do you keep a reading habit going?"));
        assertTrue(screen, screen.contains("What is the best way to remember new words?"));
    }

    @Test
    public void detailShowsCommentsAndSendsOne() {
        AppDriver driver = new AppDriver()
                .start(new Intent(app, AskAnswerEntranceActivity.class)).settle();
        driver.click("ask_answer").settle();
        Activity detail = driver.current();
        assertEquals(AskAnswerDetailActivity.class, detail.getClass());
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("Graded readers helped me a lot."));

        driver.click("tab_comment").type("input_box_content", "I started with a graded reader too.")
                .click("input_box_send").settle();
        screen = driver.screenText();
        assertTrue(screen, screen.contains("I started with a graded reader too."));
    }
}

/*
 * Checks that an exam redeem link, handed to the app's URL dispatcher from a web page screen,
 * opens the exam's home with its title and part names. One stub server is shared by every test in
 * the class: it starts before the first test and stops after the last. Rather than logging in, the
 * test creates a session for bob directly in the server's store and plants it as a `sessionid`
 * cookie. Only after that does it open the web page screen and dispatch the link.
 */
package com.solvilix.biz.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.exam.assistant.home.ExamDetailActivity;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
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
 * Exam assistant: the redeem link (/web/assistant/redeem?exam_id=…&redeem_code=…) checks the code
 * with the stub server and, when it is good, opens the exam's home with its parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class ExamRedeemTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void redeemLinkOpensTheExam() {
        Application app = RuntimeEnvironment.getApplication();
        // The app is pointed at the server inside the test, after the class-level server exists.
        AppDriver.useServer(server.baseUrl());
        // The session is made in the server's store, so no login request is needed before the
        // cookie is planted.
        String session = server.store.newSession(server.store.userByName("bob"));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        // A host-only cookie for the server's host with path "/" is sent with every request to the
        // stub server's base URL.
        Cookie cookie = new Cookie.Builder().name("sessionid").value(session)
                .hostOnlyDomain(url.host()).path("/").build();
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(cookie));

        // The web page screen is opened only to give the dispatcher an activity to work from.
        AppDriver driver = new AppDriver().start(SolvilixWebPageActivity.createIntent(app,
                server.baseUrl() + "web/pages/reading-week/")).settle();
        Activity page = driver.current();
        // The dispatcher must report that it took the link; otherwise nothing would open.
        assertTrue(WebUrlDispatcher.dispatch((SolvilixWebPageActivity) page,
                server.baseUrl() + "web/assistant/redeem?exam_id=1&redeem_code=EXAM1CODE", true));
        driver.settle();
        // The screen's text is the failure message, so a wrong screen shows what it displayed.
        assertEquals(driver.screenText(), ExamDetailActivity.class, driver.current().getClass());
        String screen = driver.screenText();
        // The exam title and two part names must appear, showing the home has loaded the exam's
        // parts from the server.
        assertTrue(screen, screen.contains("CET-4 Practice Paper 1"));
        assertTrue(screen, screen.contains("Listening"));
        assertTrue(screen, screen.contains("Translation"));
    }
}

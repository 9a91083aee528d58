/*
 * Tests the academy and lecture video screens, each opened by tapping a link on the academy web
 * page served by a StubServer. setUp points the app at the server, clears the cached service
 * instances and logs bob in through a session cookie. It also gives every media source a fake
 * length of 120 seconds and then opens the page. The academy tests read the reported position back
 * through the section API with the same session. The lecture tests swap the Rx computation
 * scheduler for a TestScheduler, so the polling delays pass only when the test advances them;
 * tearDown undoes the swap.
 */
package com.solvilix.biz.misc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.api.service.AcademyService;
import com.solvilix.biz.common.api.service.LiveService;
import com.solvilix.biz.media.VideoPlayer;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.biz.web.WebPageLinksTest;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestHttp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The course videos opened from the course page's links: the academy section resumes where the
 * user left it and reports the position as it plays; the lecture polls its live room and offers
 * to join once it is open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class CourseVideoTest {

    /**
     * The server is shared by the class; the application, the current session id and the driver
     * are set again for each test.
     */
    private static StubServer server;
    /**
     * Set by setUp for each test.
     */
    private Application app;
    /**
     * The session id that logIn most recently put in the cookie store; sectionJson and the direct
     * API calls send it, so they act as the same user as the app.
     */
    private String session;
    /**
     * The driver holding the academy page that setUp opens.
     */
    private AppDriver driver;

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
        // The services keep the client of the server they were first used with.
        ReflectionHelpers.setStaticField(AcademyService.class, "instance", null);
        // LiveService is cleared for the same reason, so the lecture's room checks go to this
        // class's server.
        ReflectionHelpers.setStaticField(LiveService.class, "instance", null);
        logIn("bob");
        // Every source reports 120000 ms, which is 120 s, and no preparation delay. The
        // end-of-video test's position of 120 depends on this length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        // Each test starts on the academy page.
        driver = new AppDriver().start(SolvilixWebPageActivity.createIntent(app, pageUrl())).settle();
    }

    /**
     * Opens a new server session for the named user and makes it the app's only sessionid cookie.
     */
    private void logIn(String username) {
        // The cookie store is emptied first, so that when alice logs in, the cookie bob got in
        // setUp does not stay alongside hers.
        PersistentCookieStore.getInstance(app).removeAll();
        // The field is updated too, so sectionJson and the PUT request use the same user as the
        // app.
        session = server.store.newSession(server.store.userByName(username));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(
                new Cookie.Builder().name("sessionid").value(session).hostOnlyDomain(url.host()).path("/").build()));
    }

    @After
    public void tearDown() {
        // Removes the TestScheduler hook so later tests get the real computation scheduler.
        RxJavaHooks.reset();
    }

    private static String pageUrl() {
        return server.baseUrl() + "web/academy/";
    }

    /**
     * Fetches section 5 as the logged-in user and returns the raw JSON, which the tests search for
     * "position":N.
     */
    private String sectionJson() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v2/academy/sections/5/").openConnection();
        c.setRequestProperty("Cookie", "sessionid=" + session);
        return TestHttp.read(c.getInputStream());
    }

    /**
     * Goes through reflection to the screen's "player" field, a VideoPlayer, and then to that
     * object's own "player" field, the ExoPlayer, whose getCurrentPosition is in milliseconds.
     */
    private static SimpleExoPlayer player(Activity screen) {
        VideoPlayer videoPlayer = ReflectionHelpers.getField(screen, "player");
        return ReflectionHelpers.getField(videoPlayer, "player");
    }

    @Test
    public void academyVideoReportsItsPositionAndResumesThere() throws Exception {
        // tap returns whether a link with that text was found and followed.
        assertTrue(WebPageLinksTest.tap(driver.current(), pageUrl(), "第五节：阅读技巧"));
        driver.settle(4000);
        Activity video = driver.current();
        assertEquals(AcademyVideoActivity.class, video.getClass());
        // sectionJson is called a second time only to build the failure message.
        assertTrue(sectionJson(), sectionJson().contains("\"position\":0"));

        // Twelve seconds of playing: the position goes to the server every five.
        for (int i = 0; i < 12; i++) {
            // Each step moves the main looper on by one second of fake playing time; settle(500)
            // then lets the position report reach the server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            driver.settle(500);
        }
        driver.settle(4000);
        // Reads the first "position" number in the section JSON, which is in seconds.
        Matcher reported = Pattern.compile("\"position\":(\\d+)").matcher(sectionJson());
        assertTrue(reported.find());
        long seconds = Long.parseLong(reported.group(1));
        // Over twelve seconds with a report every five, the last report is at 10 s or later.
        assertTrue("reported " + seconds, seconds >= 10);

        // Opened again, the video starts where the server says it was left.
        video.finish();
        driver.settle(4000);
        assertTrue(WebPageLinksTest.tap(driver.current(), pageUrl(), "第五节：阅读技巧"));
        driver.settle(4000);
        long position = player(driver.current()).getCurrentPosition();
        // For example, a report of 10 allows a resumed position from 10000 ms up to 15999 ms,
        // which gives up to 6 s of play before the check.
        assertTrue("resumed at " + position, position >= seconds * 1000 && position < seconds * 1000 + 6000);
    }

    @Test
    public void academyVideoLeftAtItsEndStartsOver() throws Exception {
        // Runs as alice, so bob's saved position in section 5 is not touched.
        logIn("alice");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v2/academy/sections/5/learning/").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "sessionid=" + session);
        c.setRequestProperty("Content-Type", "application/json");
        // A position of 120 s equals the 120000 ms length set in setUp, so the section is recorded
        // as watched to its end.
        c.getOutputStream().write("{\"position\": 120}".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());

        assertTrue(WebPageLinksTest.tap(driver.current(), pageUrl(), "第五节：阅读技巧"));
        driver.settle(4000);
        long position = player(driver.current()).getCurrentPosition();
        // Starting under 6000 ms means the video started near the beginning, not at 120 s.
        assertTrue("started at " + position, position < 6000);
    }

    @Test
    public void lectureOffersToJoinItsLiveRoomOnceOpen() throws Exception {
        // With the computation scheduler replaced, any timed work on it waits for
        // clock.advanceTimeBy.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        assertTrue(WebPageLinksTest.tap(driver.current(), pageUrl(), "讲座：备考答疑"));
        driver.settle(4000);
        assertEquals(LectureVideoActivity.class, driver.current().getClass());
        // No dialog is shown before the room has been checked.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The first look at the room comes after 15 s; it is open, so a token is fetched and joining offered.
        clock.advanceTimeBy(15, TimeUnit.SECONDS);
        driver.settle(4000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(4000);
        Activity live = driver.current();
        assertEquals(SolvilixWebPageActivity.class, live.getClass());
        String url = live.getIntent().getStringExtra("url");
        // The join link is the room's page with a token of 32 word characters.
        assertTrue(url, url.matches("https://www\\.learning\\.example/live/rooms/r9\\?token=\\w{32}"));
    }

    @Test
    public void lectureOffersToJoinOnlyOnce() throws Exception {
        // Same setup as the previous test: the scheduler is swapped before the lecture opens.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        assertTrue(WebPageLinksTest.tap(driver.current(), pageUrl(), "讲座：备考答疑"));
        driver.settle(4000);
        clock.advanceTimeBy(15, TimeUnit.SECONDS);
        driver.settle(4000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.settle(4000);

        // Declined, the offer is not made again at the next look at the room.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        driver.settle(4000);
        // The latest dialog is still the declined one, so no new dialog was shown in the further
        // 60 s of scheduler time.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(LectureVideoActivity.class, driver.current().getClass());
    }
}

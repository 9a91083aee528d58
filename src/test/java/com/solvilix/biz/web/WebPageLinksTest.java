/*
 * Drives the in-app web page against one stub server shared by the whole class, logged in as the
 * seed user bob. Before each test, setUp resets the service singletons and the cookie store and
 * saves a fresh session cookie, then starts a new page activity at the course page. A link is
 * tapped by reading its href from the page's HTML, resolving it, and handing it to the page's
 * WebViewClient. A true return means a handler took the link. The tests then check the started
 * intent, or settle and check the now-current activity and its extras.
 */
package com.solvilix.biz.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.solvilix.R;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.api.service.AcademyService;
import com.solvilix.biz.common.api.service.LiveService;
import com.solvilix.biz.common.cview.webview.X5ProgressBarWebView;
import com.solvilix.biz.misc.activity.AcademyVideoActivity;
import com.solvilix.biz.misc.activity.SolvilixMallActivity;
import com.solvilix.biz.misc.activity.VideoActivity;
import com.solvilix.biz.quote.DailyQuoteActivity;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestHttp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Links on a page of the site (the stub server's course page /web/academy/) tapped in the in-app
 * web page: WebUrlDispatcher's handlers open the native screens they name, with the link's ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class WebPageLinksTest {

    /**
     * Started once in startServer and stopped in stopServer, so changes made to its store by one
     * test are still there in the next.
     */
    private static StubServer server;
    private Application app;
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
        // Must come before the activity starts, so every client the page creates is pointed at
        // this server.
        AppDriver.useServer(server.baseUrl());
        // The services keep the client of the server they were first used with.
        ReflectionHelpers.setStaticField(AcademyService.class, "instance", null);
        // Same reset as above, for the second service.
        ReflectionHelpers.setStaticField(LiveService.class, "instance", null);
        // Clears cookies from earlier tests so the session saved below is the only one sent.
        PersistentCookieStore.getInstance(app).removeAll();
        String session = server.store.newSession(server.store.userByName("bob"));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        // A host-only cookie on path "/" matches every path on the stub server's host, so the page
        // and its links all carry bob's session.
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(
                new Cookie.Builder().name("sessionid").value(session).hostOnlyDomain(url.host()).path("/").build()));
        // Every media source reports a duration of 120000 with no preparation delay, so the video
        // screens opened below can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        // The session cookie is saved before this start, so it is already there when the page
        // makes its first load.
        driver = new AppDriver().start(SolvilixWebPageActivity.createIntent(app, pageUrl())).settle();
    }

    private static String pageUrl() {
        // The trailing slash matters in tap: a relative href resolves inside /web/academy/ instead
        // of replacing its last segment.
        return server.baseUrl() + "web/academy/";
    }

    /** Taps the page's link with this text as the browser would: its address, made absolute, goes to the page's client. */
    public static boolean tap(Activity page, String pageUrl, String text) throws IOException {
        // The HTML is fetched again from the server on each tap, not read from the WebView.
        String html = TestHttp.read(new URL(pageUrl).openStream());
        // Matches only anchors whose sole attribute is href and whose text is exactly the given
        // one; quote keeps the text from acting as a regex.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
        assertTrue("no link " + text, m.find());
        // Undoes the HTML escaping of & in the attribute, then resolves against the page URL. For
        // example, "../mall/" becomes <base>web/mall/, while an absolute href such as a
        // custom-scheme link comes back unchanged.
        String href = java.net.URI.create(pageUrl).resolve(m.group(1).replace("&amp;", "&")).toString();
        X5ProgressBarWebView webView = (X5ProgressBarWebView) page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // This is the String overload of shouldOverrideUrlLoading; false leaves the URL for the
        // WebView to load itself.
        return client.shouldOverrideUrlLoading(webView, href);
    }

    @Test
    public void linksOpenTheScreensTheyName() throws IOException {
        Activity page = driver.current();
        // A group thread: the thread's id is the link's second number.
        assertTrue(tap(page, pageUrl(), "小组讨论：阅读技巧"));
        // Takes this tap's intent off the shadow's queue, so the next check sees only the next
        // tap's intent.
        Intent thread = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), thread.getComponent().getClassName());
        // The default 0 comes back if the extra is missing, so the test fails unless the handler
        // put the id in as a long.
        assertEquals(31L, thread.getLongExtra("threadId", 0));
        assertTrue(tap(page, pageUrl(), "今日一句"));
        assertEquals(DailyQuoteActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        assertTrue(tap(page, pageUrl(), "购买课程教材"));
        // Lets the mall activity come up and load its page before it is read.
        driver.settle();
        Activity mall = driver.current();
        assertEquals(SolvilixMallActivity.class, mall.getClass());
        X5ProgressBarWebView mallView = (X5ProgressBarWebView) mall.findViewById(R.id.web_view);
        assertEquals(server.baseUrl() + "web/mall/products/7", shadowOf(mallView).getLastLoadedUrl());
        // Finishing the mall returns to the course page, so the next tap goes to driver.current()
        // again.
        mall.finish();
        driver.settle();

        assertTrue(tap(driver.current(), pageUrl(), "第五节：阅读技巧"));
        // A longer settle than the default, giving the video screen time to start.
        driver.settle(4000);
        Activity video = driver.current();
        assertEquals(AcademyVideoActivity.class, video.getClass());
        // The course id arrives as a String, under a different key than the trailer's video list
        // below.
        assertEquals("5", video.getIntent().getStringExtra("course_id"));
        assertArrayEquals(new String[]{"https://www.app.example/media/academy/5.mp4"},
                video.getIntent().getStringArrayExtra("video_uri"));
        video.finish();
        driver.settle(4000);

        assertTrue(tap(driver.current(), pageUrl(), "课程预告"));
        driver.settle(4000);
        Activity trailer = driver.current();
        assertEquals(VideoActivity.class, trailer.getClass());
        assertArrayEquals(new String[]{"https://www.app.example/media/trailer.mp4"},
                trailer.getIntent().getStringArrayExtra("video_urls"));
    }

    @Test
    public void linksNoHandlerOwnsStayInThePage() throws IOException {
        Activity page = driver.current();
        // The mall's patterns are matched against the whole URL: a query after "/web/mall" is no mall link.
        assertFalse(tap(page, pageUrl(), "商城"));
        // A video link without the lecture id it needs is taken by the video handler, which opens nothing.
        X5ProgressBarWebView webView = (X5ProgressBarWebView) page.findViewById(R.id.web_view);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "solvilix.native.app://video/lecture?url=https%3A%2F%2Fwww.app.example%2Fmedia%2Fa.mp4"));
        // Null shows the handler returned true without starting any activity.
        assertNull(shadowOf(page).getNextStartedActivity());
        driver.settle();
        // After settling, the course page is still the current screen.
        assertEquals(SolvilixWebPageActivity.class, driver.current().getClass());
    }
}

/*
 * Checks the reading-stats tab against one stub server shared by the class. Before each test, the
 * app's prefs are pointed at that server and only a freshly planted session cookie for alice is
 * left in the cookie store. The test then launches a bare host activity that adds
 * ReadingStatsFragment. It pumps the main looper while the fragment's requests come back, and
 * reads views by resource name. The server must be started before setUp runs, because setUp needs
 * its base URL.
 */
package com.solvilix.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvilix.base.android.BaseActivity;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.reader.common.api.client.ReadStatsService;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The home tab "阅读进度" against the stub server: the three totals, the chart pages and the
 * 7-day detail page with its day buttons, from alice's seeded reading records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingStatsTabTest {

    /** Hosts one fragment, as the home screen's pager does. */
    public static class HostActivity extends BaseActivity {
        /**
         * Id given to the container at run time; the fragment transaction targets the same value,
         * so setId and add must agree.
         */
        static final int CONTAINER = 0x7f0fff01;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
            // commitNow adds the fragment synchronously, so its views exist as soon as the
            // activity's setup() returns.
            getSupportFragmentManager().beginTransaction()
                    .add(CONTAINER, new ReadingStatsFragment()).commitNow();
        }

        @Override
        public void home() {
            finish();
        }
    }

    /**
     * Static so that one server, with one seeded store, serves every test in the class between
     * startServer and stopServer.
     */
    private static StubServer server;

    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        // The service keeps the API of the first server it met (one test JVM runs many).
        TestServices.reset(ReadStatsService.class);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both prefs are set before any activity starts, so the fragment's first requests already
        // go to the stub server.
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
        // Cookies left by earlier tests are removed first, so the only session the app sends is
        // the one logIn plants.
        PersistentCookieStore.getInstance(app).removeAll();
        logIn("alice", "alice123");
    }

    @Test
    public void showsTotalsChartsAndDays() throws Exception {
        // setup() drives the activity through create, start and resume, which attaches the
        // fragment and starts its loading.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The data arrives from real HTTP threads, so wall-clock time has to pass while the looper
        // runs the callbacks they post.
        settle(4000);

        // accumulated totals up to today: seed totals before plus every recorded day
        assertEquals("48", text(activity, "text_article_count"));
        assertEquals("52100", text(activity, "text_reading_count"));
        assertEquals("376", text(activity, "text_active_word"));

        // the pager keeps its four pages: three charts and the detail page
        View pager = view(activity, "viewpager");
        assertNotNull(pager);
        // The collected texts double as the failure message, so a failed check prints what was on
        // screen.
        String texts = String.valueOf(AppDriver.visibleTexts(activity.getWindow().getDecorView()));
        assertTrue(texts, texts.contains("文章数"));

        // detail page: today selected first, seven day buttons
        Button day1 = (Button) view(activity, "button1");
        Button day7 = (Button) view(activity, "button7");
        assertTrue(day1.isEnabled() && day7.isEnabled());
        assertTrue(day1.isSelected());
        assertEquals("2", text(activity, "finished_articles_daily"));
        // Today's accumulative count equals the tab's total of 48.
        assertEquals("48", text(activity, "finished_articles_accumulative"));
        assertEquals("1850", text(activity, "encountered_words_daily"));

        // yesterday: one article, 950 words; two days with nothing recorded show 0
        ((Button) view(activity, "button2")).performClick();
        assertEquals("1", text(activity, "finished_articles_daily"));
        // Yesterday's accumulative count is today's 48 minus today's 2 finished articles, giving
        // 46.
        assertEquals("46", text(activity, "finished_articles_accumulative"));
        assertEquals("950", text(activity, "encountered_words_daily"));
        ((Button) view(activity, "button4")).performClick();
        assertEquals("0", text(activity, "finished_articles_daily"));
        assertTrue(view(activity, "button4").isSelected());

        // The screenshots are only written to target/screens; nothing compares them.
        screenshot(activity, new File("target/screens/reading_stats.png"));
        view(activity, "next_page").performClick();
        // Gives the pager time to change page before the second capture.
        settle(500);
        screenshot(activity, new File("target/screens/reading_stats_page2.png"));
    }

    /**
     * Ids are resolved by name at run time. A missing name makes getIdentifier return 0, so no
     * view is found and the caller fails on null.
     */
    private static View view(android.app.Activity activity, String idName) {
        // the ids belong to the app's resources, package com.solvilix
        int id = activity.getResources().getIdentifier(idName, "id", "com.solvilix");
        return activity.findViewById(id);
    }

    private static String text(android.app.Activity activity, String idName) {
        // Assumes the name belongs to a TextView; any other view type fails the cast.
        return ((TextView) view(activity, idName)).getText().toString();
    }

    private static void settle(long millis) throws InterruptedException {
        // Each pass runs 50 ms of looper time and then sleeps 20 ms of real time for the network
        // threads. For example, settle(500) makes at most about 25 passes, so the looper clock can
        // move up to about 1.25 s.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void screenshot(android.app.Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A fixed 720×1280 measure and layout gives the draw a definite size, whatever the test
        // display is.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(720, 1280,
                android.graphics.Bitmap.Config.ARGB_8888);
        // With native graphics mode, drawing into the ARGB_8888 bitmap produces real pixels for
        // the PNG.
        decor.draw(new android.graphics.Canvas(bitmap));
        // Creates target/screens if it is missing; the result of mkdirs is not checked.
        png.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new java.io.FileOutputStream(png);
        try {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Opens a session on the server for the user and hands its cookie to the app. */
    private void logIn(String username, String password) {
        // The session is made directly in the server's store for the named user, without going
        // through the app's login.
        String session = server.store.newSession(server.store.userByName(username));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        // The cookie is host-only for the server's host with path "/", so it goes with every API
        // path on that host.
        Cookie cookie = new Cookie.Builder().name("sessionid").value(session)
                .hostOnlyDomain(url.host()).path("/").build();
        // Stored as if it came in a response from the base URL, which is how the app's client will
        // find it.
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(cookie));
    }
}

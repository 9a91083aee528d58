/*
 * Two Robolectric tests share one stub server that is started for the class. The first builds the
 * web page activity directly, passes the quote path to WebUrlDispatcher and checks only which
 * activity the started intent names. The second starts the quote screen through AppDriver and
 * checks the fetched quote's texts, the pager position and the share button. Neither test has a
 * @Before, so each one points AppDriver at the server itself.
 */
package com.solvilix.biz.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

/**
 * Quote of the day: the web path /soup/mobile/quote/today opens DailyQuoteActivity (QuoteHandler →
 * QuoteLauncher), which loads today's quote from the stub server and shows it on the pager's last
 * page, with the share button shown once a quote is there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class DailyQuoteTest {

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
    public void webPathOpensTheQuoteScreen() {
        AppDriver.useServer(server.baseUrl());
        Activity page = Robolectric.buildActivity(SolvilixWebPageActivity.class,
                SolvilixWebPageActivity.createIntent(RuntimeEnvironment.getApplication(),
                        server.baseUrl() + "web/pages/reading-week/")).setup().get();
        // dispatch returns true when some handler takes the URL; the started intent is only
        // inspected and never launched, so the quote screen does not run in this test.
        assertTrue(WebUrlDispatcher.dispatch((SolvilixWebPageActivity) page,
                server.baseUrl() + "soup/mobile/quote/today", true));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DailyQuoteActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void todaysQuoteIsShownOnTheLastPage() {
        AppDriver.useServer(server.baseUrl());
        AppDriver driver = new AppDriver()
                .start(new Intent(RuntimeEnvironment.getApplication(), DailyQuoteActivity.class))
                .settle();
        Activity a = driver.current();
        // contains() compares whole strings, so each expected text must be the full text of one
        // view, including the dash before the author's name.
        List<String> texts = AppDriver.visibleTexts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The secret of getting ahead is getting started."));
        assertTrue(texts.toString(), texts.contains("取得成功的秘诀是开始行动。"));
        assertTrue(texts.toString(), texts.contains("— Mark Twain"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        // Pages are counted from zero: with 3 pages, the current item must be 2.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        // The share button is visible only because the quote has loaded.
        assertEquals(View.VISIBLE, a.findViewById(R.id.share).getVisibility());
    }
}

/*
 * Runs book search from the home screen under Robolectric, on a tall screen qualifier, against one
 * stub server shared by the class. The search service is rebound to that server after start and
 * again after stop. home() logs in through the app's client and opens HomeActivity. search() opens
 * the box from the toolbar, fills its input, taps its "搜索" button and settles. searchView() finds
 * the box among the direct children of the current activity's content view. The first test checks
 * the exact result list and that the box is closed on return. The second runs a no-match query and
 * an empty one, expecting an empty, hidden list.
 */
package com.solvilix.reader.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.app.BaseApplication;
import com.solvilix.biz.misc.cview.SolvilixSearchView;
import com.solvilix.http.APIClient;
import com.solvilix.reader.activity.BookSearchDetailActivity;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Book search from the home screen: the toolbar's search item opens the search box, a query opens
 * the search page with the server's matches, and a query with no match (or none at all) ends on
 * the page's empty view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeBookSearchTest {

    /**
     * Static, so that all tests share one server, started in startServer and stopped in
     * stopServer.
     */
    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        // The reset comes after start, so the service binds to this server's URL.
        resetSearchService();
    }

    /** The Retrofit service keeps the API of the first server it met: bind it anew. */
    private static void resetSearchService() throws Exception {
        TestServices.reset("com.solvilix.reader.common.api.client.BookSearchService");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        resetSearchService();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        // Searches go through the application's cookie store, where home()'s login keeps the
        // session.
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
    }

    @Test
    public void aQueryOpensTheSearchPageWithTheServersMatches() {
        AppDriver driver = home("alice");
        search(driver, "童话");
        assertTrue(driver.screenText(), driver.current() instanceof BookSearchDetailActivity);
        String screen = driver.screenText();
        // Each expected title must appear in the screen text.
        for (String name : new String[] {"小王子", "夏洛的网", "绿野仙踪", "爱丽丝梦游仙境"}) {
            assertTrue(screen, screen.contains(name));
        }
        // A stored book outside the match must not appear.
        assertFalse(screen, screen.contains("老人与海"));
        ListView list = (ListView) driver.view("category_detail_list");
        // A count of 4 rules out extra rows beyond the four titles.
        assertEquals(4, list.getAdapter().getCount());

        // Back on home, the box was closed when the page opened.
        driver.current().finish();
        driver.settle();
        assertTrue(driver.current() instanceof HomeActivity);
        assertFalse(searchView(driver).isShowing());
    }

    @Test
    public void aQueryWithNoMatchOrNoQueryEndsOnTheEmptyView() {
        // Each query gets a fresh home. The finish at the end of a round leaves the page before
        // the next round starts.
        for (String query : new String[] {"zzzz", ""}) {
            AppDriver driver = home("alice");
            search(driver, query);
            assertTrue(driver.screenText(), driver.current() instanceof BookSearchDetailActivity);
            ListView list = (ListView) driver.view("category_detail_list");
            assertEquals(0, list.getAdapter().getCount());
            // A list that is not visible means the empty view took its place; the message names
            // the query.
            assertTrue("empty view for '" + query + "'", list.getVisibility() != View.VISIBLE);
            driver.current().finish();
            driver.settle();
        }
    }

    /** Taps the toolbar's search item, types the query and taps the box's search button. */
    private static void search(AppDriver driver, String query) {
        driver.click("search");
        SolvilixSearchView box = searchView(driver);
        assertTrue("the search box opens", box.isShowing());
        EditText input = null;
        TextView button = null;
        // Only direct children of the box are scanned. EditText extends TextView, so its branch
        // must come first, or the input could be taken for a button.
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            if (child instanceof EditText) {
                input = (EditText) child;
            } else if (child instanceof TextView && "搜索".contentEquals(((TextView) child).getText())) {
                button = (TextView) child;
            }
        }
        // If either view was not found, this line fails with a NullPointerException.
        input.setText(query);
        button.performClick();
        driver.settle();
    }

    private static SolvilixSearchView searchView(AppDriver driver) {
        // Only direct children of the content view are searched, not deeper views.
        ViewGroup content = (ViewGroup) driver.current().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SolvilixSearchView) {
                return (SolvilixSearchView) content.getChildAt(i);
            }
        }
        // The screen text in the message shows what was on screen when no box was found.
        throw new AssertionError("no search box on " + driver.screenText());
    }

    /** Logs in through the app's client, keeps the user as the login screen does, opens home. */
    private AppDriver home(String username) {
        // The password is the username plus "123", so "alice" logs in with "alice123".
        AppDriver.logInThroughClient(username, username + "123");
        AppDriver driver = new AppDriver().start(new Intent(app, HomeActivity.class)).settle();
        assertTrue(driver.screenText(), driver.current() instanceof HomeActivity);
        return driver;
    }
}

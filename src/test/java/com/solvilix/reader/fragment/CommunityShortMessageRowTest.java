/*
 * Runs the community tab under Robolectric against one stub server shared by the class, with debug
 * mode on and the API base URL pointed at it. Each test runs after alice logs in through the
 * client. row() finds a row of the community fragment's menu by its visible text, and dot() reads
 * whether that row's indicator is visible. The first test waits for the notification fetch,
 * expects a lit dot, opens the row and polls until the seeded thread shows. The second sends a
 * message as alice, then logs in as bob and expects his dot lit.
 */
package com.solvilix.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.app.BaseApplication;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.reader.activity.ReaderMessageActivity;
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

/**
 * The community tab's short-message row as alice against the stub server: the message
 * notification the polling NotificationService fetches lights its dot (HomeActivity.INotification),
 * and the row opens the short messages (ReaderMessageActivity) with bob's thread; a message alice
 * writes to bob lights his.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityShortMessageRowTest {

    /**
     * Static, so that one server serves both tests; it is started in startServer and stopped in
     * stopServer.
     */
    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Debug mode with the base URL preference aims the app's own API setting at the stub
        // server, alongside AppDriver.useServer.
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
        AppDriver.useServer(server.baseUrl());
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        AppDriver.logInThroughClient("alice", "alice123");
    }

    private static View row(AppDriver driver, String title) {
        // The fragment is looked up by its "community" tag on whichever HomeActivity is current.
        Fragment community = ((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("community");
        ViewGroup container = (ViewGroup) community.getView().findViewById(driver.current().getResources()
                .getIdentifier("container_menu", "id", "com.solvilix"));
        for (int i = 0; i < container.getChildCount(); i++) {
            // The first row whose visible texts include the title is returned; none ends in an
            // AssertionError.
            if (AppDriver.visibleTexts(container.getChildAt(i)).contains(title)) {
                return container.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean dot(View row) {
        // A row without an "indicator" view makes findViewById return null and the call fail.
        return row.findViewById(row.getResources().getIdentifier("indicator", "id", "com.solvilix"))
                .getVisibility() == View.VISIBLE;
    }

    @Test
    public void theMessageNotificationLightsTheRowThatOpensTheMessages() {
        AppDriver driver = new AppDriver().start(new Intent(app, HomeActivity.class)).settle();
        // settle(5000) gives the notification service time to fetch and light the dot.
        driver.click("toolbar_home_tab_community").settle(5000);

        assertTrue(dot(row(driver, "短消息")));
        row(driver, "短消息").performClick();
        driver.settle();
        assertEquals(driver.screenText(), ReaderMessageActivity.class, driver.current().getClass());
        // The list comes from the server (a busy machine answers slowly).
        for (int i = 0; i < 10 && !driver.screenText().contains("一起读《小王子》吧"); i++) {
            driver.settle(3000);
        }
        assertTrue(driver.screenText(), driver.screenText().contains("一起读《小王子》吧"));
    }

    @Test
    public void aMessageFromAliceLightsBobsRow() {
        // Sent with setUp's login, so the message goes out from alice.
        APIClient.getInstance().sendShortMessage(app, "bob", "Book club", "Shall we read on Sunday?",
                new DataResponseHandler());
        // A driver with no activity just runs pending work for 5 s, so the send completes before
        // the session changes.
        new AppDriver().settle(5000);

        // Logging in as bob replaces alice's session for the home screen opened next.
        AppDriver.logInThroughClient("bob", "bob123");
        AppDriver driver = new AppDriver().start(new Intent(app, HomeActivity.class)).settle();
        driver.click("toolbar_home_tab_community").settle(5000);
        assertTrue(dot(row(driver, "短消息")));
    }
}

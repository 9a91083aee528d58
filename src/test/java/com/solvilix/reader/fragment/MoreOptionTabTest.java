/*
 * Runs the home screen's more tab under Robolectric with native graphics, against one stub server
 * shared by the class. Four services are rebound to it after start and again after stop. setUp
 * points the app at the server, shares the application's cookie store with both clients and logs
 * in as alice. home() opens the tab and waits for the notification fetch. menu(), clickRow() and
 * dot() find rows by visible text in the tab's container_menu. The single test checks the six
 * titles and the three dot states, saves a screenshot, then opens each row in turn. It finishes
 * each screen to get back to home.
 */
package com.solvilix.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.app.BaseApplication;
import com.solvilix.biz.feedback.NewFeedbackActivity;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.http.APIClient;
import com.solvilix.onlineStore.OnlineStoreActivity;
import com.solvilix.reader.ReaderClient;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The home screen's "more" tab against the stub server as alice: its six rows, the dots that
 * alice's pending broadcast and feedback notifications light, and the screen each row opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreOptionTabTest {
    /**
     * Static, so that one server serves the class; startServer starts it and stopServer stops it.
     */
    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        resetServices();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        resetServices();
    }

    /** The app's Retrofit services keep the API of the first server they met: bind them anew. */
    private static void resetServices() throws Exception {
        // The broadcast, help, mobile-app and coins services are reset together, so all four
        // rebind to the current server.
        TestServices.reset("com.solvilix.biz.common.api.service.BroadcastService",
                "com.solvilix.biz.common.api.service.HelpService",
                "com.solvilix.biz.common.api.service.MobileAppService", "com.solvilix.api.coins.CoinsService");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Debug mode with the base URL preference aims the app's own API setting at this server.
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
        AppDriver.useServer(server.baseUrl());
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReaderClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        AppDriver.logInThroughClient("alice", "alice123");
    }

    /** Home, then the top bar's "more" tab; the notification service's fetch lights the dots. */
    private AppDriver home() {
        AppDriver driver = new AppDriver().start(new Intent(app, HomeActivity.class)).settle();
        // 5000 ms lets the notification service fetch and light the dots before they are read.
        driver.click("toolbar_home_tab_more").settle(5000);
        return driver;
    }

    private static ViewGroup menu(AppDriver driver) {
        // It resolves from the current activity on each call, so after a finished screen it finds
        // home's fragment again.
        Fragment more = ((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("more");
        return (ViewGroup) more.getView().findViewById(driver.current().getResources()
                .getIdentifier("container_menu", "id", "com.solvilix"));
    }

    /**
     * It clicks the first row whose visible texts hold the title and settles. It then returns, so
     * only one row is clicked.
     */
    private void clickRow(AppDriver driver, String title) {
        ViewGroup container = menu(driver);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (AppDriver.visibleTexts(container.getChildAt(i)).contains(title)) {
                container.getChildAt(i).performClick();
                driver.settle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean dot(AppDriver driver, String title) {
        ViewGroup container = menu(driver);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (AppDriver.visibleTexts(row).contains(title)) {
                int id = row.getResources().getIdentifier("indicator", "id", "com.solvilix");
                // A row without an "indicator" view fails here with a NullPointerException.
                return row.findViewById(id).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void rowsDotsAndScreens() throws Exception {
        AppDriver driver = home();
        String screen = driver.screenText();
        // All six row titles must be in the tab's screen text.
        for (String t : new String[] {"广播", "反馈", "贝壳", "设置", "推荐应用", "网店"}) {
            assertTrue(screen, screen.contains(t));
        }
        assertTrue(dot(driver, "广播"));
        assertTrue(dot(driver, "反馈"));
        // Settings has no pending notification, so its dot stays off.
        assertTrue(!dot(driver, "设置"));
        // With native graphics the saved PNG shows the rendered tab.
        driver.screenshot(new File("target/screens/more_tab.png"));

        clickRow(driver, "广播");
        assertTrue(driver.screenText(), driver.screenText().contains("欢迎使用 Solvilix 阅读"));
        // Each opened screen is finished before the next row is clicked from home.
        driver.current().finish(); driver.settle();

        clickRow(driver, "反馈");
        assertTrue(driver.screenText(), driver.screenText().contains("希望能调整阅读页的字体大小"));
        // The list's 新建反馈 writes through the feedback hub's form; back on the list, it is there.
        shadowOf(driver.current()).clickMenuItem(R.id.feedback);
        driver.settle();
        assertEquals(NewFeedbackActivity.class, driver.current().getClass());
        // A feedback type is picked before the content is typed and submitted.
        driver.click("feedback_type_container_left");
        driver.type("biz_new_feedback_content", "书架能按书名排序吗");
        driver.click("biz_new_feedback_submit").settle();
        // After the submit the list shows again, now holding the new entry.
        assertTrue(driver.screenText(), driver.screenText().contains("书架能按书名排序吗"));
        driver.current().finish(); driver.settle();

        clickRow(driver, "贝壳");
        assertTrue(driver.screenText(), driver.screenText().contains("贝壳余额"));
        driver.current().finish(); driver.settle();

        clickRow(driver, "设置");
        // The settings screen shows the account's level and its short-message notice option.
        assertTrue(driver.screenText(), driver.screenText().contains("四级"));
        assertTrue(driver.screenText(), driver.screenText().contains("收到短消息"));
        driver.current().finish(); driver.settle();

        clickRow(driver, "推荐应用");
        assertTrue(driver.screenText(), driver.screenText().contains("Solvilix 单词"));
        driver.current().finish(); driver.settle();

        clickRow(driver, "网店");
        // The store row is checked by activity class, not by screen text.
        assertEquals(OnlineStoreActivity.class, driver.current().getClass());
        driver.current().finish(); driver.settle();
    }
}

/*
 * Drives the app under Robolectric as alice against one stub server that the whole class shares,
 * from the home screen down to the other-settings screen. setUp clears cookies, gives both HTTP
 * clients the application's cookie store, logs in through the client and switches screenshot
 * feedback on. Each test starts with otherSettings(), which asserts every screen it lands on along
 * the way. tearDown clears the cached user and switches feedback back on, so a test that stops
 * halfway leaves the same state behind. The first test covers the time zone, the debug row, the
 * screenshot switch and cache clearing; the second covers the time-zone screen's location failure.
 */
package com.solvilix.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.account.UserCache;
import com.solvilix.app.BaseApplication;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.biz.feedback.snapshot.ScreenshotPrefs;
import com.solvilix.biz.misc.activity.TimeZoneSettingActivity;
import com.solvilix.http.APIClient;
import com.solvilix.reader.ReaderClient;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Settings' "其他设置" row against the stub server, as alice from the home screen's more tab: the
 * other-settings screen shows her time zone, its screenshot-feedback row turns the feature off and
 * on, clearing the cache empties the cache folder once confirmed; the time-zone screen, with no
 * location to be had, gives up after its retries and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingTest {

    /**
     * Static, so that one server serves every test; startServer starts it once and stopServer
     * stops it once.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Services are reset only after start, so they bind to this server's base URL.
        server = new StubServer(Store.load()).start();
        resetServices();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // Resetting again after stop keeps the next class's server from meeting a binding to this
        // stopped one.
        resetServices();
    }

    /** The app's Retrofit services keep the API of the first server they met: bind them anew. */
    private static void resetServices() throws Exception {
        TestServices.reset("com.solvilix.api.checkin.CheckinApiService");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        // Clearing cookies first keeps an earlier test's session out. Both clients then share the
        // application's store, so the login below reaches each of them.
        PersistentCookieStore.getInstance(app).removeAll();
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReaderClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        AppDriver.logInThroughClient("alice", "alice123");
        // The switch assertions expect feedback on at the start, whatever an earlier test left.
        ScreenshotPrefs.getInstance(app).setFeedbackEnabled(true);
    }

    @After
    public void tearDown() {
        // Updating with null drops the cached user; this runs even when the test failed.
        UserCache.update(app, null);
        ScreenshotPrefs.getInstance(app).setFeedbackEnabled(true);
    }

    /** Home, the more tab, its "设置" row, then the settings screen's "其他设置" row. */
    private AppDriver otherSettings() {
        AppDriver driver = new AppDriver().start(new Intent(app, HomeActivity.class)).settle();
        // settle(1000) gives the more tab's fragment a second before its view is searched.
        driver.click("toolbar_home_tab_more").settle(1000);
        Fragment more = ((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("more");
        ViewGroup menu = (ViewGroup) more.getView().findViewById(id("container_menu"));
        // Rows are matched by the texts they show. The search is not by id.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppDriver.visibleTexts(menu.getChildAt(i)).contains("设置")) {
                menu.getChildAt(i).performClick();
            }
        }
        driver.settle();
        // This fails here, naming the screen, before other_setting_container is looked up on the
        // wrong one.
        assertEquals(SettingActivity.class, driver.current().getClass());
        driver.view("other_setting_container").performClick();
        driver.settle();
        assertEquals(OtherSettingActivity.class, driver.current().getClass());
        return driver;
    }

    private int id(String name) {
        // Resolves an id name at run time in the "com.solvilix" package; an unknown name gives 0.
        return app.getResources().getIdentifier(name, "id", "com.solvilix");
    }

    @Test
    public void otherSettingsShowZoneSwitchScreenshotsAndClearCache() throws Exception {
        AppDriver driver = otherSettings();
        String screen = driver.screenText();
        // The screen text is the failure message, so a miss shows what was on screen.
        assertTrue(screen, screen.contains("Asia/Shanghai"));
        // Only staff (or the test account) see the debug row.
        assertEquals(View.GONE, driver.view("debug_container").getVisibility());

        // The same switch object is read after each row click, so the row click flips the switch
        // and the stored preference together.
        SwitchCompat screenshots = (SwitchCompat) driver.view("screenshot_setting_switch");
        assertTrue(screenshots.isChecked());
        driver.click("item_screenshot_setting");
        assertFalse(screenshots.isChecked());
        assertFalse(ScreenshotPrefs.getInstance(app).isFeedbackEnabled());
        driver.click("item_screenshot_setting");
        // The second click turns it on again; only the stored flag is checked this time.
        assertTrue(ScreenshotPrefs.getInstance(app).isFeedbackEnabled());

        File cached = new File(app.getCacheDir(), "today.dat");
        // createNewFile returns false if the file is already there, so a leftover from another run
        // fails here, not later.
        assertTrue(cached.createNewFile());
        driver.click("clean_cache_container");
        android.support.v7.app.AlertDialog confirm =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The file survives while the dialog is up: nothing is cleared before confirmation.
        assertTrue(cached.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 500 ms lets the clearing and its toast run.
        driver.settle(500);
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeZoneScreenGivesUpWithoutALocation() throws Exception {
        AppDriver driver = otherSettings();
        driver.click("time_zone_container").settle();
        assertEquals(TimeZoneSettingActivity.class, driver.current().getClass());
        // The current zone shows before any lookup is tried.
        assertTrue(driver.screenText(), driver.screenText().contains("Asia/Shanghai"));

        // Without the location permissions only a hint shows.
        driver.click("other_setting_time_zone");
        // With no location permission granted, the click ends in this dialog, not in a lookup.
        android.support.v7.app.AlertDialog hint =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The shadow grants both permissions, so the same click now starts the lookup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        driver.click("other_setting_time_zone");
        // The location service answers "no position" every 2 s; the fourth miss ends the attempt.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // At 2 s a poll, the fourth miss comes at 8 s, inside the 10 s advanced, so the toast must
        // have shown by now.
        assertTrue(ShadowToast.showedToast("定ø位失败: no location service"));
        // A failed lookup leaves the zone shown before it unchanged.
        assertTrue(driver.screenText(), driver.screenText().contains("Asia/Shanghai"));
    }
}

/*
 * Tests the plan sub-tab of HomeActivity against a StubServer shared by the class. setUp points
 * the API at that server, clears the cookies and gives APIClient the application's cookie store;
 * each test then logs in through AppDriver.logInBySession. Later screens are built with
 * Robolectric.buildActivity from the intent the previous screen started. Helpers find views by
 * resource name in package com.solvilix, wait with a real-time loop that idles the main looper,
 * and draw 720x1280 PNG screenshots into target/screens, with native graphics so the drawing holds
 * real pixels. Plans and coins change on the shared store and carry over between tests, which
 * failedQuitClosesTheProgressDialog allows for.
 */
package com.solvilix.biz.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.app.BaseApplication;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.http.APIClient;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.biz.plan.activity.BuyPlanActivity;
import com.solvilix.biz.plan.activity.HistoryPlanActivity;
import com.solvilix.biz.plan.activity.JoinPlanConfirmActivity;
import com.solvilix.biz.plan.activity.PlanDetailActivity;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestCoins;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * The home screen's "阅读计划" sub-tab against the stub server, as the reader app (package
 * com.solvilix.reader, which PlanUtils keys the plan kind on): a user without plans gets the plans to join and goes through the terms to
 * the purchase screen, where the seed user's empty balance asks for a top-up; a user with a
 * running plan sees its calendar and can quit it, after which the plans to join show again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanTabTest {

    /**
     * Started before the first test and stopped after the last; its store keeps plans, sessions
     * and coins across all the tests.
     */
    private static StubServer server;

    /**
     * Set for each test in setUp.
     */
    private Application app;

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
        // Debug mode is switched on and the app's API base URL is set to the stub server.
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
        // Clears any session left by the previous test.
        PersistentCookieStore.getInstance(app).removeAll();
        // APIClient is reached through getInstance and is handed the application's cookie store;
        // the failed-quit test ends the sessions it finds through PersistentCookieStore to make
        // the app's next request fail.
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
    }

    @Test
    public void newUserPicksPlanAndIsAskedToTopUp() throws Exception {
        // bob is the seed user with no plan and no coins.
        logIn("bob");
        HomeActivity home = home();
        settle(3000);
        String texts = texts(home);
        assertTrue(texts, texts.contains("每天读完至少一篇文章即算当天打卡"));
        // The 7-day plan's card shows its length and its starting deposit of 500.
        assertEquals("7", text(view(home, "plan_period_7"), "tv_plan_day_time"));
        assertEquals("500", text(view(home, "plan_period_7"), "tv_plan_init_margin"));
        // The sentence plan section stays hidden for this app.
        assertEquals(View.GONE, view(home, "container_sentence_plan").getVisibility());
        screenshot(home, "plan_new_user.png");

        view(home, "plan_period_7").performClick();
        // Robolectric only records the started intent, so each next screen is built from it by
        // hand.
        Intent confirmIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(JoinPlanConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());

        JoinPlanConfirmActivity confirm = Robolectric.buildActivity(JoinPlanConfirmActivity.class, confirmIntent).setup().get();
        LinearLayout terms = (LinearLayout) view(confirm, "container_plan_terms");
        // Three terms are listed, and confirm stays disabled until every box is checked.
        assertEquals(3, terms.getChildCount());
        View ok = view(confirm, "confirm");
        assertTrue(!ok.isEnabled());
        for (int i = 0; i < terms.getChildCount(); i++) {
            ((CheckBox) terms.getChildAt(i).findViewById(id("check_box"))).setChecked(true);
        }
        assertTrue(ok.isEnabled());
        screenshot(confirm, "plan_join_confirm.png");
        ok.performClick();
        Intent buyIntent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(BuyPlanActivity.class.getName(), buyIntent.getComponent().getClassName());

        BuyPlanActivity buy = Robolectric.buildActivity(BuyPlanActivity.class, buyIntent).setup().get();
        settle(3000);
        // A balance of 0 against a price of 500 turns the confirm button into a top-up button, and
        // tapping it opens the charge screen.
        assertEquals("0", text(buy, "user_coins"));
        assertEquals("500", text(buy, "price"));
        assertTrue(text(buy, "confirm"), text(buy, "confirm").contains("充值"));
        screenshot(buy, "plan_buy.png");
        view(buy, "confirm").performClick();
        Intent charge = shadowOf(buy).getNextStartedActivity();
        // The charge screen is matched only by the end of its class name.
        assertTrue(charge.getComponent().getClassName().endsWith("ChargeActivity"));

        // Back from the top-up screen with coins credited by this test code: the plan is bought.
        TestCoins.credit(server, "bob", 500);
        // Rebuilt from the same intent, the purchase screen loads the new balance of 500.
        BuyPlanActivity paid = Robolectric.buildActivity(BuyPlanActivity.class, buyIntent).setup().get();
        settle(3000);
        assertEquals("500", text(paid, "user_coins"));
        view(paid, "confirm").performClick();
        settle(3000);
        // A successful purchase finishes the screen and takes all 500 coins.
        assertTrue(paid.isFinishing());
        assertEquals(0, TestCoins.balance(server, "bob"));
        HomeActivity after = home();
        settle(3000);
        // A new home screen now shows the running plan.
        assertEquals(View.VISIBLE, view(after, "container_userplan_process").getVisibility());
    }

    @Test
    public void runningPlanShowsCalendarAndCanBeQuit() throws Exception {
        // alice is the seed user with a running plan.
        logIn("alice");
        HomeActivity home = home();
        settle(3000);
        View process = view(home, "container_userplan_process");
        assertEquals(View.VISIBLE, process.getVisibility());
        String time = text(process, "tv_plan_time");
        // The plan's time is shown as a range, start " - " end.
        assertTrue(time, time.contains(" - "));
        assertEquals(View.VISIBLE, process.findViewById(id("tv_plan_history")).getVisibility());
        screenshot(home, "plan_running.png");

        process.findViewById(id("tv_plan_history")).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryPlanActivity.class.getName(), history.getComponent().getClassName());
        HistoryPlanActivity historyActivity = Robolectric.buildActivity(HistoryPlanActivity.class, history).setup().get();
        settle(3000);
        LinearLayout records = (LinearLayout) view(historyActivity, "container_records_bar");
        // Exactly one past plan is listed.
        assertEquals(1, records.getChildCount());
        screenshot(historyActivity, "plan_history.png");
        // A past plan's row opens its detail: its days and how it ended.
        clickable(records).performClick();
        Intent detail = shadowOf(historyActivity).getNextStartedActivity();
        assertEquals(PlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        PlanDetailActivity detailActivity = Robolectric.buildActivity(PlanDetailActivity.class, detail).setup().get();
        settle(2000);
        String info = text(detailActivity, "tv_plan_detail_info");
        // The detail text opens with one of the two openings that say how the plan ended.
        assertTrue(info, info.startsWith("恭喜，") || info.startsWith("抱歉，"));

        // Quitting asks for confirmation in an AlertDialog; confirming hides the progress section
        // and shows the completion section.
        process.findViewById(id("plan_exit")).performClick();
        settle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(3000);
        assertEquals(View.GONE, view(home, "container_userplan_process").getVisibility());
        assertEquals(View.VISIBLE, view(home, "container_userplan_complete").getVisibility());
        screenshot(home, "plan_after_quit.png");
    }

    @Test
    public void failedQuitClosesTheProgressDialog() throws Exception {
        // alice is in a plan: the seed's, or the 7-day one she joins here once another case quit it.
        TestCoins.credit(server, "alice", 500);
        HttpURLConnection join = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/"
                + PlanUtils.getPlanInfo(app).plan + "/userplan/?plan_id=1").openConnection();
        join.setRequestMethod("POST");
        join.setRequestProperty("Cookie", "sessionid=" + server.store.newSession(server.store.userByName("alice")));
        join.getResponseCode();
        // The app gets its own separate session for alice.
        logIn("alice");
        HomeActivity home = home();
        settle(3000);
        assertEquals(View.VISIBLE, view(home, "container_userplan_process").getVisibility());
        // The session ends on the server while the screen shows the plan, so the quit fails.
        for (okhttp3.Cookie cookie : PersistentCookieStore.getInstance(app).getCookies()) {
            server.store.endSession(cookie.value());
        }
        view(home, "container_userplan_process").findViewById(id("plan_exit")).performClick();
        settle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(3000);
        // Even though the quit fails, the last dialog shown is no longer showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** The home screen, its plan sub-tab tapped. */
    private HomeActivity home() throws InterruptedException {
        // Builds the home screen, settles, selects the tab at index 3 and settles again before
        // returning.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new AppDriver().settle();
        ((TabLayout) view(home, "tab_controller_tabs")).getTabAt(3).select();
        new AppDriver().settle();
        // The page-change scroll, which a phone runs as it draws frames.
        view(home, "tab_controller_pager").computeScroll();
        return home;
    }

    /** The first view under root that reacts to a tap. */
    private static View clickable(View root) {
        // Searches depth-first, checking the root before its children in order. Returns null when
        // nothing under root has a click listener.
        if (root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int id(String name) {
        // Resource ids are looked up in package com.solvilix; getIdentifier returns 0 for a name
        // it does not know.
        return AppContextHolder.getContext().getResources().getIdentifier(name, "id", "com.solvilix");
    }

    private static View view(Activity activity, String idName) {
        return activity.findViewById(id(idName));
    }

    private static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    private static String text(View parent, String idName) {
        return ((TextView) parent.findViewById(id(idName))).getText().toString();
    }

    private static String texts(Activity activity) {
        // The visible texts of the whole window as one string, used for contains checks and as the
        // failure message.
        return String.valueOf(AppDriver.visibleTexts(activity.getWindow().getDecorView()));
    }

    /**
     * Loops until millis of wall-clock time have passed. Each pass moves the main looper 50 ms of
     * fake time and sleeps 20 ms so background replies can arrive. Since each pass takes at least
     * 20 ms, settle(3000) runs at most 150 passes and moves the looper's clock at most 7.5 s.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Measures the window at exactly 720x1280, lays it out, draws it into an ARGB_8888 bitmap and
     * writes a PNG at quality 100.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(720, 1280,
                android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/screens when it
        // is missing.
        File png = new File("target/screens/" + name);
        png.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new java.io.FileOutputStream(png);
        // The finally block closes the file even when compress throws.
        try {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Opens a session on the server for the user and hands its cookie to the app. */
    private void logIn(String username) {
        AppDriver.logInBySession(server, username);
    }
}

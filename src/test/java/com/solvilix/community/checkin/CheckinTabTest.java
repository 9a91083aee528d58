package com.solvilix.community.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvilix.R;
import com.solvilix.app.BaseApplication;
import com.solvilix.http.APIClient;
import com.solvilix.common.activity.SplashActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The community tab's check-in entry against the stub server, from the app's start: the
 * calendar and a checked day's detail, the bell's make-up list (a missed day is made up for coins, which the seed users
 * lack, so the server refuses it), and the check-in screen (once a day: a second one is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinTabTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Store.load()).start();
        AppDriver.useServer(server.baseUrl());
        // The old HTTP client is one for the process: it gets this test's application's cookies.
        APIClient.getInstance().setCookieStore(
                ((BaseApplication) RuntimeEnvironment.getApplication()).getCookieStore());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AppDriver communityTab(String user, String password) {
        AppDriver app = new AppDriver().start(SplashActivity.class.getName()).settle();
        app.click("btn_login").settle();
        app.logIn(user, password).settle();
        return app.click("toolbar_home_tab_community").settle();
    }

    private static View find(View v, Object tag) {
        if (tag.equals(v.getTag()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), tag);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static View firstShown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = firstShown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void calendarAndMakeUpRefusedWithoutCoins() {
        AppDriver app = communityTab("alice", "alice123");
        View entry = find(app.current().getWindow().getDecorView(), R.string.label_check_in);
        assertNotNull(app.screenText(), entry);
        entry.performClick();
        app.settle();
        Activity calendar = app.current();
        assertEquals(app.screenText(), CheckinCalendarActivity.class, calendar.getClass());

        // The bell: the make-up list is its third tab, with the missed days whose tasks were done.
        shadowOf(calendar).clickMenuItem(R.id.notification);
        app.settle();
        assertEquals(app.screenText(), CheckinBellListActivity.class, app.current().getClass());
        ((ViewPager) app.view("viewpager")).setCurrentItem(2);
        app.settle();
        Button makeUp = (Button) firstShown(app.current().getWindow().getDecorView(), R.id.go_checkin);
        assertNotNull(app.screenText(), makeUp);
        makeUp.performClick();
        app.settle();
        assertEquals("贝壳不足，补打卡需要10贝壳", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInOnceADay() {
        communityTab("alice", "alice123");
        // The check-in screen as the article review opens it; two of them open at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckinActivity.class);
        AppDriver first = new AppDriver().start(intent).settle();
        AppDriver second = new AppDriver().start(intent).settle();
        second.click("checkin").settle();
        String checked = second.screenText();
        assertTrue(checked, checked.contains("打卡成功"));

        first.click("checkin").settle();
        assertEquals("今天已经打过卡了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkedInDayOpensItsDetailFromTheCalendar() throws Exception {
        AppDriver app = communityTab("alice", "alice123");
        // Today is checked in first, so the calendar's month has a checked day whatever the date.
        AppDriver checkin = new AppDriver().start(new Intent(RuntimeEnvironment.getApplication(), CheckinActivity.class)).settle();
        checkin.click("checkin").settle();

        find(app.current().getWindow().getDecorView(), R.string.label_check_in).performClick();
        app.settle();
        Activity calendar = app.current();
        assertEquals(app.screenText(), CheckinCalendarActivity.class, calendar.getClass());
        CalendarView month = (CalendarView) firstShown(calendar.getWindow().getDecorView(), R.id.calendar);
        assertNotNull(app.screenText(), month);
        Field active = CalendarView.class.getDeclaredField("activeCell");
        active.setAccessible(true);
        Cell today = null;
        for (Object c : (List<?>) active.get(month)) {
            if (((Cell) c).getDayOfMonth() == Calendar.getInstance().get(Calendar.DATE)) {
                today = (Cell) c;
            }
        }
        assertNotNull("today is a checked day", today);
        Rect r = today.getBound();
        month.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        month.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        app.settle();
        assertEquals(app.screenText(), CheckinDetailActivity.class, app.current().getClass());
        assertTrue(app.screenText(), app.screenText().contains("Alice"));

        // A plain comment on the day: the list shows it.
        app.click("checkin_comment").type("reply_content", "Well done today");
        ((ViewGroup) app.view("reply_frame")).getChildAt(0).performClick();
        app.settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.screenText(), app.screenText().contains("Well done today"));
    }

    @Test
    public void likeTappedBeforeTheDetailArrivesLeavesTheScreenOpen() throws Exception {
        communityTab("bob", "bob123");
        // Alice's check-in of 2026-12-02, liked at once: the server holds the detail's reply
        // (its check-in records are locked) until the tap is done.
        Method of = Class.forName("com.solvilix.stubserver.CommunityRoutes").getDeclaredMethod("of", Store.class);
        of.setAccessible(true);
        AppDriver detail;
        synchronized (of.invoke(null, server.store)) {
            detail = new AppDriver().start(
                    CheckinDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 1, 62));
            detail.click("checkin_like");
        }
        detail.settle();
        assertEquals(detail.screenText(), CheckinDetailActivity.class, detail.current().getClass());
        assertTrue(detail.screenText(), detail.screenText().contains("Alice"));
    }

    @Test
    public void makeUpNoticeWithoutMissedDaysKeepsTheFirstTab() {
        communityTab("bob", "bob123");
        // Bob has no missed day to make up, so the bell has two tabs only.
        CheckinNotify notify = new CheckinNotify();
        notify.setMakupNotifyId(5);
        AppDriver bell = new AppDriver().start(
                CheckinBellListActivity.createIntent(RuntimeEnvironment.getApplication(), notify)).settle();
        ViewPager pager = (ViewPager) bell.view("viewpager");
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}

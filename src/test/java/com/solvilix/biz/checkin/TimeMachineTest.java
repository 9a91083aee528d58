/*
 * Drives the time machine screens against one stub server for the class, signing in a different
 * seeded user per test and adding check-ins straight into the server's store through TestCheckins.
 * Each state change is followed by a new AppDriver on the entrance, so the screen reads the state
 * afresh from the server. One test charges the machine partway, one fills it with 21 days, makes
 * the trip to the missed day and sees the charge spent, and one opens the success screen directly
 * to reach the diary editor.
 */
package com.solvilix.biz.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solvilix.api.checkin.model.TimeMachineCheckin;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.checkin.timemachine.TimeMachineEntranceActivity;
import com.solvilix.biz.checkin.timemachine.TimeMachineTaskListActivity;
import com.solvilix.biz.checkin.timemachine.TimeShuttleSuccessActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.community.checkin.CheckinDiaryActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestCheckins;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The time machine (biz.checkin.timemachine) against the stub server: closed until today is
 * checked in, charging with a run of days, and, when full and a day was missed, a trip to that
 * day whose tasks are today's, then the check-in of that day and the success screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class TimeMachineTest {

    // One server for the class: the app's Retrofit client keeps the first base URL it is given.
    private static StubServer server;
    /**
     * The application context, set again before each test.
     */
    private Context app;

    @BeforeClass
    public static void startServer() throws IOException {
        // Store.load() gives the seeded users and today's tasks the expected texts rely on.
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sends the app's requests to this class's server before any screen starts.
        AppDriver.useServer(server.baseUrl());
    }

    /** Each test has its own user, so the check-ins one adds don't reach another. */
    private void signIn(String username, String password, String nickname) throws IOException {
        // Drops the previous user's session cookie so the login below is the only one the app
        // sends.
        PersistentCookieStore.getInstance(app).removeAll();
        login(username, password);
        // The app also keeps the signed-in user locally; id, nickname and username are saved to
        // match the server's user, and the nickname is what the success screen shows.
        User user = new User();
        user.userId = server.store.userByName(username).userId;
        user.nickname = nickname;
        user.username = username;
        UserPreferences.saveUser(app, user);
    }

    private void login(String username, String password) throws IOException {
        AppDriver.logInByPost(server.baseUrl(), username, password);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void closedUntilTodayIsCheckedInThenCharges() throws IOException {
        signIn("bob", "bob123", "Bob");
        AppDriver driver = new AppDriver().start(TimeMachineEntranceActivity.createIntent(app)).settle();
        Activity a = driver.current();
        // bob has not checked in today, so the machine is shut and its start button disabled.
        assertEquals("完成今天的打卡就可以开启时光机了！", text(a, R.id.time_machine_label));
        assertFalse(a.findViewById(R.id.time_machine_start).isEnabled());

        // Charging with a run of days.
        TestCheckins.checkInDaysAgo(server, "bob", 0);
        // Today and yesterday make a run of 2 days; 19 days still to go is consistent with a full
        // charge at 21 days, which the next test reaches.
        TestCheckins.checkInDaysAgo(server, "bob", 1);
        // A new driver so the entrance loads the new check-ins; the earlier screen would still
        // show the closed state.
        driver = new AppDriver().start(TimeMachineEntranceActivity.createIntent(app)).settle();
        a = driver.current();
        assertEquals("时光机正在补充能量，还要 19 天", text(a, R.id.time_machine_label));
        assertFalse(a.findViewById(R.id.time_machine_start).isEnabled());
    }

    @Test
    public void fullMachineGoesBackToTheMissedDayAndChecksItIn() throws IOException {
        signIn("alice", "alice123", "Alice");
        // Days 0 to 20 ago are checked in, 21 days in a row ending today, which fills the machine.
        for (int d = 0; d < 21; d++) {
            TestCheckins.checkInDaysAgo(server, "alice", d);
        }
        // Day 21 was missed; there is a check-in before it.
        TestCheckins.checkInDaysAgo(server, "alice", 22);
        AppDriver driver = new AppDriver().start(TimeMachineEntranceActivity.createIntent(app)).settle();
        Activity a = driver.current();
        assertEquals("时光机能量已经加载完毕", text(a, R.id.time_machine_label));
        assertTrue(a.findViewById(R.id.time_machine_start).isEnabled());

        // With the machine full, start leads to the task list for the missed day.
        a.findViewById(R.id.time_machine_start).performClick();
        driver.settle();
        Activity list = driver.current();
        assertTrue(list instanceof TimeMachineTaskListActivity);
        // alice's tasks today (seed): 30 words and 2 articles, all done.
        assertEquals("30", text(list, R.id.task_list_words_count));
        assertEquals("30", text(list, R.id.task_list_words_finished));
        assertEquals("2", text(list, R.id.task_list_read_count));
        assertTrue(list.findViewById(R.id.remedy_task_list).isEnabled());

        // The remedy button checks in the missed day and opens the success screen.
        list.findViewById(R.id.remedy_task_list).performClick();
        driver.settle();
        Activity success = driver.current();
        assertTrue(success instanceof TimeShuttleSuccessActivity);
        Calendar missed = Calendar.getInstance();
        // The expected label is today minus 21 days, the day left out above, in the screen's
        // yyyy.MM.dd form.
        missed.add(Calendar.DATE, -21);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(missed.getTime()),
                text(success, R.id.label));
        assertEquals("Alice", text(success, R.id.nickname));

        // The day is checked in now, and the energy was spent.
        AppDriver again = new AppDriver().start(TimeMachineEntranceActivity.createIntent(app)).settle();
        assertEquals("时光机正在补充能量，还要 20 天", text(again.current(), R.id.time_machine_label));
    }

    @Test
    public void diaryEditorOpensWithTheCheckinsNote() throws IOException {
        signIn("bob", "bob123", "Bob");
        // The success screen is started directly with a made-up check-in carrying a note, so the
        // diary editor can be reached without a trip.
        TimeMachineCheckin checkin = new TimeMachineCheckin();
        checkin.id = 1;
        checkin.userNote = "补上了那天的阅读";
        AppDriver driver = new AppDriver()
                .start(TimeShuttleSuccessActivity.createIntent(app, "2020-01-02", checkin)).settle();
        // edit_diary opens the diary editor, which should start with the check-in's note in its
        // text box.
        driver.click("edit_diary").settle();
        assertTrue(driver.current() instanceof CheckinDiaryActivity);
        assertEquals("补上了那天的阅读", ((TextView) driver.view("diary")).getText().toString());
    }
}

/*
 * Runs the voice reminder screen under Robolectric against a stub server started fresh for each
 * test and stopped in `tearDown`. `setUp` points the app at that server, clears stored cookies,
 * logs in as bob over HTTP and then saves a matching local user. The test turns the two wheels,
 * saves, and then checks three things: the time shown on the same screen, the repeating alarm held
 * by Robolectric's alarm manager shadow together with the intent that alarm fires, and the time a
 * freshly started screen reads back.
 */
package com.solvilix.biz.checkin.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.Calendar;

/**
 * The voice check-in reminder against the stub server: with none set, its time is picked and
 * saved, the device's alarm is set for that time each day (opening the reminder screen as a
 * notification does), and the screen then shows the reminder as set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class VoiceReminderTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws IOException {
        // A new server from `Store.load()` each time means a reminder saved by one test cannot be
        // seen by the next.
        server = new StubServer(Store.load()).start();
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        // Cookies are cleared before the login so that the session comes from this login and not
        // one left over in the persistent store.
        PersistentCookieStore.getInstance(app).removeAll();
        AppDriver.logInByPost(server.baseUrl(), "bob", "bob123");
        // The local user takes the server's own id for bob, so the app's stored user and the
        // logged-in session name the same account.
        User user = new User();
        user.userId = server.store.userByName("bob").userId;
        user.username = "bob";
        UserPreferences.saveUser(app, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reminderTimeIsSavedAndSetOnTheAlarm() {
        AppDriver driver = new AppDriver().start(VoiceReminderActivity.createIntent(app)).settle();
        Activity screen = driver.current();
        WheelView hour = (WheelView) screen.findViewById(R.id.reminder_hour);
        // The screen's text is the failure message, so a missing wheel shows which screen was up
        // instead.
        assertNotNull(driver.screenText(), hour);
        // Hour index 7 and minute index 6 are the positions the assertion below expects to read as
        // 07:30.
        hour.setSeletion(7);
        ((WheelView) screen.findViewById(R.id.reminder_minute)).setSeletion(6);
        // The wheel changes are settled before save is clicked so the click sees the chosen
        // positions.
        driver.settle();
        driver.click("reminder_save").settle();

        // The text is read from the same activity instance after saving, so the screen has to
        // refresh itself in place.
        assertEquals("07:30", ((TextView) screen.findViewById(R.id.reminder_time)).getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The earliest alarm held by the shadow is taken, and it must exist.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // A repeat interval of `INTERVAL_DAY` makes the alarm fire daily rather than once.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        // `Calendar.getInstance()` uses the default time zone, so hour and minute are checked in
        // local time, matching how the user picked them.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The saved intent of the alarm's pending intent is what opens when it fires: the reminder
        // screen with a `notify` extra of true.
        Intent opens = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(VoiceReminderActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("notify", false));

        // Opened again, the reminder shows as set.
        AppDriver again = new AppDriver().start(VoiceReminderActivity.createIntent(app)).settle();
        // A second driver starts a new screen, so 07:30 here has to come from saved state and not
        // from the first screen's views.
        assertEquals("07:30", ((TextView) again.current().findViewById(R.id.reminder_time)).getText().toString());
    }
}

/*
 * Resolves the check-in launcher through Router, calls each start method from a bare activity, and
 * reads the intent it fired from the activity's shadow. The check is on the started component's
 * class name and, for a user's check-in list, on the user id passed as an extra. The quote
 * launcher is checked the same way.
 */
package com.solvilix.biz.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solvilix.community.checkin.CheckinBellListActivity;
import com.solvilix.community.checkin.CheckinCalendarActivity;
import com.solvilix.community.checkin.CheckinListActivity;
import com.solvilix.router.Router;
import com.solvilix.router.checkin.CheckinLauncher;
import com.solvilix.router.quote.QuoteLauncher;
import com.solvilix.biz.quote.DailyQuoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The module launchers other screens reach through Router: the check-in launcher opens the
 * community check-in screens (calendar, the bell list with the make-up tab, a user's list), the
 * quote launcher the quote of the day.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinLauncherTest {

    @Test
    public void launchersOpenTheirScreens() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A null here would mean Router has no implementation registered for the interface.
        CheckinLauncher checkin = Router.get(CheckinLauncher.class);
        assertNotNull(checkin);

        checkin.startCheckinCalendarActivity(from);
        assertEquals(CheckinCalendarActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());

        checkin.startCheckinMakeUpListActivity(from);
        assertEquals(CheckinBellListActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());

        // StudyRoomProfileView2.openCheckins passes the user's id first.
        checkin.startCheckinListActivity(from, "2", "Bob", "");
        Intent list = shadowOf(from).getNextStartedActivity();
        assertEquals(CheckinListActivity.class.getName(), list.getComponent().getClassName());
        // The id comes in as the string "2" and reaches the list as the long extra userid 2; the
        // default -1 would show the extra was missing.
        assertEquals(2L, list.getLongExtra("userid", -1));

        Router.getLauncher(QuoteLauncher.class).startDailyQuoteActivity(from);
        assertEquals(DailyQuoteActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the real screens in Robolectric against a StubServer that is started once for the class,
 * so whatever a test writes to its store is still there for the tests that follow. Each test signs
 * in through the account API and saves a matching User locally. It then reaches a profile the way
 * a user would, by launching the study-room feed and clicking the author row found by a recursive
 * view search. Work goes through AppDriver clicks, typing and settle() calls, followed by checks
 * on the screen text. Opening the profile a second time from a new intent shows that a change came
 * back from the server and not from views left on screen.
 */
package com.solvilix.biz.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.api.account.AccountApi;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.biz.message.MessageActivity;
import com.solvilix.biz.message.ShortMessageNewActivity;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.profile.activity.ProfileEditActivity;
import com.solvilix.community.activity.PictureListActivity;
import com.solvilix.biz.studyroom.home.activity.StudyRoomHomeActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestGallery;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A user's profile, opened as the app opens it (the author of a post in the study-room feed), as
 * alice against the stub server: following bob and leaving him again, and a private message from
 * the profile that reaches bob's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Static and shared by all tests, so the follow test undoes its follow; the profile edits made
     * by the edit test stay in the store.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        // The services keep the API of the first server they met (one test JVM runs many).
        TestServices.reset("com.solvilix.biz.common.api.service.StudyRoomService",
                "com.solvilix.biz.common.api.service.ShortMessageService",
                "com.solvilix.biz.common.api.service.GroupService",
                "com.solvilix.biz.common.api.service.UserBadgeService",
                "com.solvilix.biz.common.api.service.BroadcastService",
                "com.solvilix.biz.common.api.service.NotificationService",
                "com.solvilix.biz.common.api.service.DAccountService");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app reads its context from AppContextHolder, so it is set to the test application
        // before any screen or API call is made.
        AppContextHolder.init(app);
        AppDriver.useServer(server.baseUrl());
        // Clearing cookies before every test means each one starts signed out until logIn runs.
        PersistentCookieStore.getInstance(app).removeAll();
    }

    /**
     * Cookies are cleared first so that only this user's session cookie is left after login. The
     * blocking first() waits for the login call to finish before any screen starts. The locally
     * saved User is built by hand from the arguments, so the caller passes the id the store gives
     * that name: 1 for alice and 2 for bob here.
     */
    private void logIn(String username, String password, long userId) {
        PersistentCookieStore.getInstance(app).removeAll();
        AccountApi.getInstance(app).login(username, password, "").toBlocking().first();
        User user = new User();
        user.userId = userId;
        user.userIdStr = String.valueOf(userId);
        user.username = username;
        UserPreferences.saveUser(app, user);
    }

    /** The feed, with the author of bob's post tapped: bob's profile. */
    private AppDriver bobsProfileFromTheFeed() {
        // Starting from the feed means the profile opens with whatever intent the feed's tap
        // builds, not with one made in the test.
        AppDriver phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        // The row must have the post-author layout id and contain the text "Bob". If no such row
        // exists, the method returns null and the click below throws NullPointerException.
        View author = findRowWithText(phone.current().getWindow().getDecorView(), R.id.layout_studyroom_post_user, "Bob");
        author.performClick();
        phone.settle();
        // The screen text is the assertion message, so a failure shows what was on screen instead
        // of the profile.
        assertEquals(phone.screenText(), ProfileActivity.class, phone.current().getClass());
        return phone;
    }

    /**
     * Searches depth-first and checks a view before its children, so the outermost view with the
     * id that contains the text wins. visibleTexts is asked for that whole view, so the text may
     * sit in any child of it. Returns null when nothing in the tree matches.
     */
    private static View findRowWithText(View view, int id, String text) {
        if (view.getId() == id && AppDriver.visibleTexts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRowWithText(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(AppDriver phone, String id) {
        // Looks the view up by its resource-name string; a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) phone.view(id)).getText().toString();
    }

    @Test
    public void followsAndLeavesAUser() {
        logIn("alice", "alice123", 1);
        AppDriver phone = bobsProfileFromTheFeed();
        // The follow button's label is kept as it is, not compared with a fixed word, so the test
        // only needs the label to change and then come back.
        String before = text(phone, "tv_studyroom_profile_attention");
        // Every non-digit is stripped before parsing, so a label like "12 followers" gives 12; a
        // label holding two numbers would run their digits together.
        int followers = Integer.parseInt(text(phone, "tv_studyroom_profile_follower").replaceAll("\\D", ""));

        phone.click("tv_studyroom_profile_attention").settle();
        String following = text(phone, "tv_studyroom_profile_attention");
        assertTrue(before + " -> " + following, !following.equals(before));
        // One follow raises the shown follower count by exactly one, e.g. 12 becomes 13.
        assertEquals(followers + 1, Integer.parseInt(text(phone, "tv_studyroom_profile_follower").replaceAll("\\D", "")));

        // Opened again, the server has it.
        phone = bobsProfileFromTheFeed();
        // The profile here is a new activity opened again from the feed, so a matching label means
        // the follow state was loaded from the server.
        assertEquals(following, text(phone, "tv_studyroom_profile_attention"));

        // A second click on the same button unfollows.
        phone.click("tv_studyroom_profile_attention").settle();
        assertEquals(before, text(phone, "tv_studyroom_profile_attention"));
        phone = bobsProfileFromTheFeed();
        assertEquals(before, text(phone, "tv_studyroom_profile_attention"));
        // After a fresh load, both the label and the count are back to their starting values,
        // which leaves the shared store as it was found.
        assertEquals(followers, Integer.parseInt(text(phone, "tv_studyroom_profile_follower").replaceAll("\\D", "")));
    }

    @Test
    public void aPrivateMessageFromTheProfileReachesTheOtherUser() {
        logIn("alice", "alice123", 1);
        AppDriver phone = bobsProfileFromTheFeed();
        // The message entry on bob's profile opens the new-message screen; the check below that
        // bob receives the text shows where it was sent.
        phone.click("layout_studyroom_profile_message").settle();
        assertEquals(phone.screenText(), ShortMessageNewActivity.class, phone.current().getClass());

        // Without a text it is refused on the screen.
        phone.type("subject", "Book club");
        // Sending is the new_short_message menu item, clicked through the activity's shadow so no
        // toolbar view has to be found.
        shadowOf(phone.current()).clickMenuItem(R.id.new_short_message);
        phone.settle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // A subject alone is refused with a toast, and the screen stays open.
        assertTrue(phone.current() instanceof ShortMessageNewActivity);

        phone.type("content", "Shall we read chapter four together on Sunday?");
        shadowOf(phone.current()).clickMenuItem(R.id.new_short_message);
        phone.settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // Logging in as bob replaces alice's cookie, so the message list loaded next is bob's.
        logIn("bob", "bob123", 2);
        phone = new AppDriver().start(new Intent(app, MessageActivity.class)).settle();
        ListView list = (ListView) phone.view("short_message_list");
        // A row view is built from the adapter and passed with position 0, so the list's click
        // listener runs as if the first row were tapped; the test relies on that row being the
        // thread with alice's message.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        phone.settle();
        String thread = phone.screenText();
        assertTrue(thread, thread.contains("Shall we read chapter four together on Sunday?"));
    }

    /** Turns a picker of the dialog on top to position, as a finger would (its listener hears it), and waits. */
    private static void pick(AppDriver phone, int pickerId, int position) {
        // Always reads the most recently shown dialog, so it must be called after the field's
        // click has opened its picker.
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(pickerId);
        int old = picker.getValue();
        picker.setValue(position);
        // NumberPicker.setValue does not notify the value-change listener, so the listener is
        // called by hand with the old and new values, as a scroll would.
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(picker, old, position);
        }
        phone.settle();
    }

    private static void confirm(AppDriver phone) {
        // Clicking the dialog's confirm button writes the picked values into the field that opened
        // the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_confirm).performClick();
        phone.settle();
    }

    @Test
    public void editsMyProfileFromTheFeedAndShowsItAfter() throws Exception {
        // The device's gallery holds one picture.
        TestGallery.holdPicture(80, 60, Color.BLUE);

        logIn("alice", "alice123", 1);
        AppDriver phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        // The feed's profile menu item opens the signed-in user's own profile, and that profile's
        // edit item opens the edit screen.
        shadowOf(phone.current()).clickMenuItem(R.id.studyroom_home_profile);
        phone.settle();
        assertEquals(phone.screenText(), ProfileActivity.class, phone.current().getClass());
        shadowOf(phone.current()).clickMenuItem(R.id.biz_actionbar_studyroom_profile_edit);
        phone.settle();
        assertEquals(phone.screenText(), ProfileEditActivity.class, phone.current().getClass());
        // The edit screen is filled from the store: this is alice's description before any change.
        assertEquals("Reading one chapter a day.", text(phone, "et_studyroom_profile_description"));

        phone.type("et_studyroom_profile_nick_name", "Alice Reader");
        phone.click("et_studyroom_profile_sex").settle();
        pick(phone, R.id.first_picker, 1);
        confirm(phone);
        phone.click("et_studyroom_profile_birthday").settle();
        // Picker positions are indices: 2 and 14 give the third month and the fifteenth day that
        // the saved profile shows later.
        pick(phone, R.id.first_picker, 2);
        pick(phone, R.id.second_picker, 14);
        confirm(phone);
        phone.click("et_studyroom_profile_position").settle();
        pick(phone, R.id.first_picker, 2);
        pick(phone, R.id.second_picker, 1);
        confirm(phone);
        assertEquals("男", text(phone, "et_studyroom_profile_sex"));
        // The position field shows the province and city chosen at positions 2 and 1 together,
        // while the saved profile is checked only for the city.
        assertEquals("广东深圳", text(phone, "et_studyroom_profile_position"));

        // The school is searched as it is typed; a suggestion is taken.
        AutoCompleteTextView school = (AutoCompleteTextView) phone.view("et_studyroom_profile_school");
        school.setText("Lake");
        // Setting the text starts the school search; settle() waits for its answer, and "Lake"
        // must give exactly one suggestion.
        phone.settle();
        assertEquals(1, school.getAdapter().getCount());
        // The suggestion's own text is put in the field, so the name saved is the one offered by
        // the search and not the typed prefix.
        school.setText(school.getAdapter().getItem(0).toString());
        phone.settle();
        phone.type("et_studyroom_profile_description", "Two chapters a day now.");

        phone.click("tv_studyroom_profile_modify_avatar").settle();
        assertEquals(phone.screenText(), PictureListActivity.class, phone.current().getClass());
        GridView grid = (GridView) phone.view("grid");
        // The tapped grid cell and position 1 are passed together so the grid's item listener
        // runs. Picking a picture closes the list and returns to the edit screen.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        phone.settle();
        assertEquals(phone.screenText(), ProfileEditActivity.class, phone.current().getClass());

        // Sending saves every field and goes back to the profile screen.
        shadowOf(phone.current()).clickMenuItem(R.id.send);
        phone.settle();
        assertEquals(phone.screenText(), ProfileActivity.class, phone.current().getClass());
        String shown = phone.screenText();
        for (String expected : new String[]{"Alice Reader", "3月15日", "深圳", "Lakeside University", "Two chapters a day now."}) {
            assertTrue(expected + " in " + shown, shown.contains(expected));
        }
        String avatar = server.store.userByName("alice").avatar;
        // After the save, the stored avatar is a numbered .jpg under a media path, so the picked
        // picture was sent to the server along with the profile.
        assertTrue(avatar, avatar.matches(".*media/\\d+\\.jpg"));

        // Opened afresh, the server has it all.
        phone = new AppDriver().start(ProfileActivity.newIntent(app, "1")).settle();
        // A profile opened from a fresh intent for id "1" shows exactly the same text, so every
        // value shown after the save came back from the server.
        assertEquals(shown, phone.screenText());
    }
}

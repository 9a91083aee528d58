package com.solvilix.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.app.BaseApplication;
import com.solvilix.http.APIClient;
import com.solvilix.common.activity.SplashActivity;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.TestGroups;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The community tab's group entry against the stub server, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTabTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Store.load()).start();
        AppDriver.useServer(server.baseUrl());
        // The old HTTP client is one for the process: it gets this test's application's cookies.
        APIClient.getInstance().setCookieStore(
                ((BaseApplication) RuntimeEnvironment.getApplication()).getCookieStore());
        GroupRouteController.clearUserTeamId(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static AppDriver communityTab(String user, String password) {
        AppDriver app = new AppDriver().start(SplashActivity.class.getName()).settle();
        app.click("btn_login").settle();
        app.logIn(user, password).settle();
        return app.click("toolbar_home_tab_community").settle();
    }

    /** The tab's menu row whose title is that string. */
    static View menu(AppDriver app, int labelId) {
        View found = find(app.current().getWindow().getDecorView(), labelId);
        assertNotNull(app.screenText(), found);
        return found;
    }

    private static View find(View v, int labelId) {
        if (Integer.valueOf(labelId).equals(v.getTag()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), labelId);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The shown view with that text (or, for a row, the clickable parent of that text). */
    static View text(AppDriver app, String text) {
        View found = findText(app.current().getWindow().getDecorView(), text);
        assertNotNull(app.screenText(), found);
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        return found;
    }

    /** Taps the list row holding that text, as a finger on the row does. */
    static void clickRow(AppDriver app, String text) {
        View v = findText(app.current().getWindow().getDecorView(), text);
        assertNotNull(app.screenText(), v);
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private boolean isMember(String username, long teamId) {
        int userId = server.store.userByName(username).userId;
        return TestGroups.isMember(server, userId, teamId);
    }

    @Test
    public void myGroupRankQuitThenFindAndJoinAnother() {
        AppDriver app = communityTab("bob", "bob123");
        menu(app, R.string.label_team).performClick();
        app.settle();
        assertEquals(app.screenText(), GroupActivity.class, app.current().getClass());
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Word Hunters"));

        // The group's page: its members by rank.
        app.click("container_header").settle();
        assertEquals(app.screenText(), GroupDespActivity.class, app.current().getClass());
        assertTrue(app.screenText(), app.screenText().contains("创办时间：2026/09/12"));
        text(app, "组员排行").performClick();
        app.settle();
        assertEquals(app.screenText(), GroupUserRankActivity.class, app.current().getClass());
        assertTrue(app.screenText(), app.screenText().contains("Bob"));
        // Back lands on the screen under it, not on the home screen.
        app.current().onBackPressed();
        app.settle();
        assertEquals(app.screenText(), GroupDespActivity.class, app.current().getClass());

        // Quit: confirmed, the group home with the groups to find comes next.
        text(app, "退出小组").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(!isMember("bob", 52));
        assertEquals(app.screenText(), GroupActivity.class, app.current().getClass());
        // The groups to find are listed in a list that takes the room below the search field.
        assertTrue(app.view("list").getHeight() > 0);

        // A group found by searching: its page, and joining it.
        EditText search = (EditText) app.view("search");
        search.setText("Early");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertEquals(app.screenText(), GroupSearchResultActivity.class, app.current().getClass());
        clickRow(app, "We read before breakfast.");
        app.settle();
        assertEquals(app.screenText(), UserGroupActivity.class, app.current().getClass());
        assertTrue(app.screenText(), app.screenText().contains("We read before breakfast."));
        app.click("btn_join").settle();
        assertTrue(isMember("bob", 51));
    }

    @Test
    public void expandedGroupTagsShowEveryTag() {
        AppDriver app = communityTab("bob", "bob123");
        menu(app, R.string.label_team).performClick();
        app.settle();
        // the group home, with the three tags the server lists
        ((GroupActivity) app.current()).getSupportActionBar().setSelectedNavigationItem(0);
        app.settle();
        // the expand cell is the one tag cell that keeps its layout id
        app.current().findViewById(R.id.tag).performClick();
        app.settle();
        text(app, "reading");
        text(app, "words");
        text(app, "listening");
    }
}

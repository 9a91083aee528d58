package com.solvilix.biz.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.view.View;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.api.service.UserApi;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.cview.webview.X5ProgressBarWebView;
import com.solvilix.biz.group.activity.GroupCreateActivity;
import com.solvilix.biz.group.activity.GroupCreateEntranceActivity;
import com.solvilix.biz.group.activity.GroupJoinActivity;
import com.solvilix.biz.group.activity.MyGroupActivity;
import com.solvilix.biz.group.activity.UserGroupActivity;
import com.solvilix.biz.group.create.GroupCreateType;
import com.solvilix.biz.group.cview.CipherView;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.community.activity.PictureListActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestCheckins;
import com.solvilix.stubserver.TestGallery;
import com.solvilix.stubserver.TestGroups;
import com.solvilix.stubserver.TestServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The biz.group screens against the stub server: a private group is joined through
 * GroupCipherDialog (a wrong code refused, the right one leads to the join screen and the user's
 * own group), and the group creation entrance keeps its gate (no group now but one before, 7
 * check-in days for a private group, 30 for a public one); a group created from the web link with
 * a logo from the gallery becomes the user's group, and the server keeps the gate for that link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class GroupJoinAndCreateTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Store.load()).start();
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        // The services keep the client of the first server they were built for.
        resetServices();
        TeamIdStore.saveTeamId(app, -1);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetServices();
    }

    /** The services keep the client of the first server they were built for: dropped before and after. */
    private static void resetServices() throws Exception {
        TestServices.reset(GroupService.class, UserApi.class);
    }

    private void signIn(String username, String password, String nickname) throws IOException {
        PersistentCookieStore.getInstance(app).removeAll();
        AppDriver.logInByPost(server.baseUrl(), username, password);
        User user = new User();
        user.userId = server.store.userByName(username).userId;
        user.nickname = nickname;
        user.username = username;
        UserPreferences.saveUser(app, user);
    }

    /** bob leaves his group (Word Hunters, 52) the way the group page's quit does. */
    private void bobQuitsHisGroup() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/team/52/member/").openConnection();
        c.setRequestMethod("DELETE");
        for (Cookie cookie : PersistentCookieStore.getInstance(app).loadForRequest(HttpUrl.parse(server.baseUrl()))) {
            c.addRequestProperty("Cookie", cookie.name() + "=" + cookie.value());
        }
        assertEquals(200, c.getResponseCode());
    }

    private static Dialog typeCode(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((CipherView) dialog.findViewById(R.id.group_chiper_container)).getInput().setText(code);
        return dialog;
    }

    @Test
    public void privateGroupIsJoinedWithItsCodeOnly() throws IOException {
        signIn("bob", "bob123", "Bob");
        bobQuitsHisGroup();
        // Listening Club (54) is private; its code is LC2026.
        AppDriver driver = new AppDriver().start(UserGroupActivity.createIntent(app, 54)).settle();
        Activity group = driver.current();
        View join = group.findViewById(R.id.join_button);
        assertNotNull(driver.screenText(), join);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        driver.settle();

        Dialog dialog = typeCode("ABC123");
        dialog.findViewById(R.id.button).performClick();
        driver.settle();
        assertEquals("请输入正确的小组暗号", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof UserGroupActivity);
        assertTrue(dialog.isShowing());

        typeCode("LC2026");
        driver.settle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cipher_right_container).getVisibility());
        dialog.findViewById(R.id.button).performClick();
        driver.settle();
        Activity joinScreen = driver.current();
        assertTrue(String.valueOf(joinScreen), joinScreen instanceof GroupJoinActivity);
        assertEquals("Listening Club", ((TextView) joinScreen.findViewById(R.id.group_name)).getText().toString());

        joinScreen.findViewById(R.id.join_button).performClick();
        driver.settle();
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof MyGroupActivity);
        assertEquals(54L, TeamIdStore.loadTeamId(app));
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        for (String t : AppDriver.visibleTexts(dialog.getWindow().getDecorView())) {
            out.append(t).append('\n');
        }
        return out.toString();
    }

    @Test
    public void creationIsGatedOnGroupsAndCheckinDays() throws IOException {
        // alice leads a group now.
        signIn("alice", "alice123", "Alice");
        AppDriver driver = new AppDriver().start(GroupCreateEntranceActivity.createIntent(app)).settle();
        Activity entrance = driver.current();
        entrance.findViewById(R.id.public_group).performClick();
        driver.settle();
        String tips = dialogText(ShadowDialog.getLatestDialog());
        assertTrue(tips, tips.contains("你已经加入了一个小组，请退出后再来吧。"));
        assertTrue(driver.current() instanceof GroupCreateEntranceActivity);

        // bob was in a group and has left it; with 3 check-in days he can create neither kind.
        signIn("bob", "bob123", "Bob");
        bobQuitsHisGroup();
        for (int d = 0; d < 3; d++) {
            TestCheckins.checkInDaysAgo(server, "bob", d);
        }
        driver = new AppDriver().start(GroupCreateEntranceActivity.createIntent(app)).settle();
        entrance = driver.current();
        entrance.findViewById(R.id.private_group).performClick();
        driver.settle();
        tips = dialogText(ShadowDialog.getLatestDialog());
        assertTrue(tips, tips.contains("私密小组") && tips.contains("7"));
        assertTrue(driver.current() instanceof GroupCreateEntranceActivity);

        // With 7 days a private group may be created, a public one not yet (all seven again: the
        // day may have turned since the first three).
        for (int d = 0; d < 7; d++) {
            TestCheckins.checkInDaysAgo(server, "bob", d);
        }
        driver = new AppDriver().start(GroupCreateEntranceActivity.createIntent(app)).settle();
        entrance = driver.current();
        entrance.findViewById(R.id.public_group).performClick();
        driver.settle();
        tips = dialogText(ShadowDialog.getLatestDialog());
        assertTrue(tips, tips.contains("公开小组") && tips.contains("30"));
        assertTrue(driver.current() instanceof GroupCreateEntranceActivity);
        entrance.findViewById(R.id.private_group).performClick();
        driver.settle();
        Activity create = driver.current();
        assertTrue(String.valueOf(create), create instanceof GroupCreateActivity);
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("私密小组是为好友提供的私人学习场所"));
        // The private group's code comes next: fewer than six characters are refused.
        create.findViewById(R.id.continue_button).performClick();
        driver.settle();
        ((CipherView) create.findViewById(R.id.cipher)).getInput().setText("AB12");
        create.findViewById(R.id.continue_button).performClick();
        assertEquals("请输入6位小组暗号", ShadowToast.getTextOfLatestToast());
        ((CipherView) create.findViewById(R.id.cipher)).getInput().setText("AB12CD");
        create.findViewById(R.id.continue_button).performClick();
        driver.settle();
        assertFalse(create.findViewById(R.id.create_button) == null);
    }

    @Test
    public void privateGroupIntroductionStillContinuesAfterTheScreenIsRecreated() {
        ActivityController<GroupCreateActivity> create = Robolectric.buildActivity(GroupCreateActivity.class,
                GroupCreateActivity.createIntent(app, GroupCreateType.CREATE_PRIVATE_GROUP)).setup();
        create.recreate();
        create.get().findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(create.get().findViewById(R.id.cipher));
    }

    /** The form of the group being created: the gallery's picture as its logo, then its texts. */
    private static void fillForm(AppDriver driver, String name) {
        driver.click("group_logo").settle();
        assertEquals(PictureListActivity.class, driver.current().getClass());
        GridView grid = (GridView) driver.view("grid");
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        driver.current().onOptionsItemSelected(new RoboMenuItem(1));
        driver.settle();
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof GroupCreateActivity);
        driver.type("group_name", name).type("group_description", "We read after dinner.")
                .type("group_slogan", "Ten pages a night");
    }

    /** A link of the site tapped in the in-app web page. */
    private boolean tap(X5ProgressBarWebView page, String path) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + path);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupCreatedFromTheWebLinkIsMyGroup() throws Exception {
        TestGallery.holdPicture(64, 48, Color.BLUE);

        // bob was in a group and has left it, with 7 check-in days.
        signIn("bob", "bob123", "Bob");
        bobQuitsHisGroup();
        for (int d = 0; d < 7; d++) {
            TestCheckins.checkInDaysAgo(server, "bob", d);
        }
        AppDriver driver = new AppDriver().start(SolvilixWebPageActivity.createIntent(app,
                server.baseUrl() + "web/pages/reading-week/")).settle();
        X5ProgressBarWebView page = (X5ProgressBarWebView) driver.view("web_view");

        // The public group's link skips the entrance: the server keeps the 30 days' gate.
        assertTrue(tap(page, "web/teams/create-public"));
        driver.settle();
        driver.click("continue_button").settle();
        fillForm(driver, "Night Readers");
        driver.click("create_button").settle();
        assertEquals("创建公开小组需打卡满 30 天", ShadowToast.getTextOfLatestToast());
        assertFalse(TestGroups.isMember(server, server.store.userByName("bob").userId, 55));
        driver.current().finish();
        driver.settle();

        // A private group, with its code and the gallery's picture as its logo.
        assertTrue(tap(page, "web/teams/create-private"));
        driver.settle();
        Activity create = driver.current();
        driver.click("continue_button").settle();
        ((CipherView) create.findViewById(R.id.cipher)).getInput().setText("NR2026");
        driver.click("continue_button").settle();
        fillForm(driver, "Night Readers");
        driver.click("create_button").settle();
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        assertTrue(TestGroups.isMember(server, server.store.userByName("bob").userId, 55));
        // Its logo was uploaded with it and is served.
        String team = new Scanner(new URL(server.baseUrl() + "api/v1/team/55/").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        Matcher emblem = Pattern.compile("\"emblem_url\":\"([^\"]+)\"").matcher(team);
        assertTrue(team, emblem.find());
        assertTrue(new URL(emblem.group(1)).openStream().read() >= 0);

        // The new group (55, after the seed's 51 to 54) opens as bob's own group.
        assertTrue(tap(page, "team/detail/55/"));
        driver.settle();
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof MyGroupActivity);
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("Night Readers"));
        assertEquals(55L, TeamIdStore.loadTeamId(app));
    }
}

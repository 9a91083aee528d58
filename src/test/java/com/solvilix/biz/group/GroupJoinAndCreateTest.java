package com.solvilix.biz.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.api.service.UserApi;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.group.activity.GroupCreateActivity;
import com.solvilix.biz.group.activity.GroupCreateEntranceActivity;
import com.solvilix.biz.group.activity.GroupJoinActivity;
import com.solvilix.biz.group.activity.MyGroupActivity;
import com.solvilix.biz.group.activity.UserGroupActivity;
import com.solvilix.biz.group.cview.CipherView;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestCheckins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The biz.group screens against the stub server: a private group is joined through
 * GroupCipherDialog (a wrong code refused, the right one leads to the join screen and the user's
 * own group), and the group creation entrance keeps its gate (no group now but one before, 7
 * check-in days for a private group, 30 for a public one).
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
        for (Class<?> service : new Class<?>[]{GroupService.class, UserApi.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void signIn(String username, String password, String nickname) throws IOException {
        PersistentCookieStore.getIntance(app).removeAll();
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/account/login/").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
                for (String v : h.getValue()) {
                    PersistentCookieStore.getIntance(app).add(Cookie.parse(url, v));
                }
            }
        }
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
        for (Cookie cookie : PersistentCookieStore.getIntance(app).loadForRequest(HttpUrl.parse(server.baseUrl()))) {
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

        // With 7 days a private group may be created, a public one not yet.
        for (int d = 3; d < 7; d++) {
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
}

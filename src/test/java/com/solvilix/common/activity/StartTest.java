/*
 * Checks where the app's launch from SplashActivity ends up against a stub server: welcome and
 * login, home after a login, straight home with a stored session, or one of the failure screens.
 * Each test starts its own server, so a test that stops the server or points the app elsewhere
 * cannot affect the others. Class assertions pass screenText as their message, so a failure shows
 * what was on screen.
 */
package com.solvilix.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvilix.account.UserCache;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start against the stub server, from SplashActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Created per test in startServer with a freshly loaded store, unlike a class-wide server.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        AppDriver.useServer(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AppDriver startToLogin() {
        AppDriver app = new AppDriver().start(SplashActivity.class.getName()).settle();
        assertEquals(app.screenText(), WelcomeActivity.class, app.current().getClass());
        // The welcome check comes first, so a failure shows on which screen the launch stopped.
        return app.click("btn_login").settle();
    }

    @Test
    public void noSessionLeadsToWelcomeAndLoginLeadsHome() {
        AppDriver app = startToLogin();
        assertEquals(app.screenText(), LoginActivity.class, app.current().getClass());

        app.logIn("alice", "alice123").settle();
        assertEquals(app.screenText(), HomeActivity.class, app.current().getClass());
        String screen = app.screenText();
        assertTrue(screen, screen.contains("我的书籍") && screen.contains("示例书库"));
        Application context = RuntimeEnvironment.getApplication();
        // The nickname comes from the store's seed user, cached by the app at login.
        assertEquals("Alice", UserCache.user(context).nickname);
        String community = app.click("toolbar_home_tab_community").settle().screenText();
        assertTrue(community, community.contains("Alice"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        AppDriver app = startToLogin();
        app.logIn("alice", "wrong").settle();
        assertEquals(LoginActivity.class, app.current().getClass());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSessionGoesStraightHome() {
        // The first launch logs bob in; the second launch starts with nothing but what the first
        // left stored.
        startToLogin().logIn("bob", "bob123").settle();
        AppDriver again = new AppDriver().start(SplashActivity.class.getName()).settle();
        assertEquals(again.screenText(), HomeActivity.class, again.current().getClass());
    }

    @Test
    public void unreachableServerShowsTheNetworkFailureScreen() {
        // Stopped before launch, so the splash's requests cannot connect.
        server.stop();
        AppDriver app = new AppDriver().start(SplashActivity.class.getName()).settle();
        assertEquals(app.screenText(), NetworkFailureActivity.class, app.current().getClass());
    }

    @Test
    public void serverWithoutTheApiShowsTheServerFailureScreen() {
        // The server still answers at this base URL, but not with the API the splash expects.
        AppDriver.useServer(server.baseUrl() + "no-api/");
        AppDriver app = new AppDriver().start(SplashActivity.class.getName()).settle();
        assertEquals(app.screenText(), ServerFailureActivity.class, app.current().getClass());
    }
}

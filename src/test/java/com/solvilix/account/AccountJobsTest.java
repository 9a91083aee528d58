/*
 * Runs the app under Robolectric against a stub server that is set up fresh for each test. Every
 * test starts from the splash screen and gets to the log-in screen, does an account job through
 * the real screens, then checks three things: the screen it reached, the server's store, and the
 * user cached on the device. The navigation helpers assert each screen they pass through. tap
 * finds a shown view by its exact text, so steps can follow the labels a person sees. Each screen
 * assertion passes screenText as its message, so a failure shows what was on screen.
 */
package com.solvilix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.app.BaseApplication;
import com.solvilix.biz.account.forgetpassword.ForgetPasswordEntranceActivity;
import com.solvilix.common.activity.LoginActivity;
import com.solvilix.common.activity.SignupActivity;
import com.solvilix.common.activity.SplashActivity;
import com.solvilix.common.activity.WelcomeActivity;
import com.solvilix.reader.activity.AccountSettingActivity;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.reader.activity.SettingActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the app's start against the stub server: sign-up from the login screen,
 * changing the account's details from settings, and logging out; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        // A store loaded again for each test, so users added or changed in one test (carol,
        // weibo_77, dan) are never seen by the next.
        server = new StubServer(Store.load()).start();
        // Must come before any AppDriver start so that the app's requests go to this server.
        AppDriver.useServer(server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signUpFromTheLoginScreenLeadsHome() {
        AppDriver app = startToLogin();
        // Checks that the forgotten-password entry opens before the test goes on to sign up.
        tap(app, "忘记密码").settle();
        assertEquals(app.screenText(), ForgetPasswordEntranceActivity.class, app.current().getClass());
        app.current().finish(); // back (under Robolectric every activity is its task's root)
        // Lets the log-in screen come back to the front, so the next tap searches its window.
        app.settle();

        tap(app, "注册").settle();
        assertEquals(app.screenText(), SignupActivity.class, app.current().getClass());
        fillSignup(app, "carol");
        // The same text is tapped twice. The first time it is found on the log-in screen, and this
        // time on the sign-up screen, because tap only searches the current activity.
        tap(app, "注册").settle();

        assertEquals(app.screenText(), HomeActivity.class, app.current().getClass());
        assertEquals("carol@example.com", server.store.userByName("carol").email);
        assertEquals("carol", UserCache.user(context).username);
    }

    @Test
    public void accountDetailsAreSavedOnTheServerAndShownAfter() {
        Store.User user = new Store.User();
        user.username = "weibo_77";
        user.nickname = "微博用户77";
        // The user is put straight into the store with the password pass77, so no sign-up is
        // needed.
        server.store.addUser(user, "pass77", "");
        AppDriver app = startToLogin();
        app.logIn("weibo_77", "pass77").settle();
        openAccountSettings(app);

        app.click("container_modify_pwd").settle();
        // Each change opens its row, fills the form and confirms. The email form asks for the
        // current password, which by then is newpass, so this order matters.
        app.type("et_current_password", "pass77").type("et_new_password", "newpass")
                .type("et_new_password_again", "newpass").click("confirm").settle();
        app.click("container_modify_mail").settle();
        app.type("et_current_password", "newpass").type("et_new_mail", "dan@example.com")
                .click("confirm").settle();
        app.click("container_modify_nickname").settle();
        app.type("et_nickname", "丹").click("confirm").settle();
        app.click("container_modify_username").settle();
        app.type("et_current_username", "dan").click("confirm").settle();
        assertEquals(app.screenText(), AccountSettingActivity.class, app.current().getClass());

        // These read the object that was handed to addUser, so they depend on the store keeping
        // that instance and updating it.
        assertEquals("newpass", user.password);
        assertEquals("dan@example.com", user.email);
        assertEquals("dan", user.username);
        app.current().finish(); // back to settings, and back home
        app.settle().current().finish();
        // The new nickname must come back from the server on the community tab, not only from the
        // settings screens.
        app.settle().click("toolbar_home_tab_community").settle();
        assertTrue(app.screenText(), app.screenText().contains("丹"));
        assertEquals("dan", UserCache.user(context).username);
    }

    @Test
    public void logOutFromSettingsLeadsToWelcomeAndTheNextStartAsksToLogIn() {
        AppDriver app = startToLogin();
        app.logIn("bob", "bob123").settle();
        openSettings(app);
        // No settle here: the confirmation dialog is already showing, and its positive button is
        // clicked directly.
        tap(app, "退出登录");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();

        assertEquals(app.screenText(), WelcomeActivity.class, app.current().getClass());
        assertNull(UserCache.user(context));
        // A fresh start from the splash screen with no cached user must land on the welcome
        // screen, not the home screen.
        AppDriver again = new AppDriver().start(SplashActivity.class.getName()).settle();
        assertEquals(again.screenText(), WelcomeActivity.class, again.current().getClass());
    }

    @Test
    public void aTakenUserNameShowsTheServersMessage() {
        AppDriver app = startToLogin();
        tap(app, "注册").settle();
        fillSignup(app, "alice");
        tap(app, "注册").settle();
        assertEquals(SignupActivity.class, app.current().getClass());
        // alice already exists in the loaded store, so the sign-up screen stays open and the
        // server's message is shown as a toast.
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSessionEndedOnTheServerLeadsBackToWelcome() {
        startToLogin().logIn("bob", "bob123").settle();
        // Finds the session cookie the app holds and ends that session on the server only. The
        // next start still sends the cookie, and the server refuses it.
        for (Cookie cookie : ((BaseApplication) context).getCookieStore().getCookies()) {
            if (cookie.getName().equals("sessionid")) {
                server.store.endSession(cookie.getValue());
            }
        }
        AppDriver again = new AppDriver().start(SplashActivity.class.getName()).settle();
        assertEquals(again.screenText(), WelcomeActivity.class, again.current().getClass());
    }

    private AppDriver startToLogin() {
        // Each step asserts the screen class, so a failed navigation stops here and shows the text
        // of the screen it reached.
        AppDriver app = new AppDriver().start(SplashActivity.class.getName()).settle();
        assertEquals(app.screenText(), WelcomeActivity.class, app.current().getClass());
        app.click("btn_login").settle();
        assertEquals(app.screenText(), LoginActivity.class, app.current().getClass());
        return app;
    }

    private static void fillSignup(AppDriver app, String username) {
        // Both password fields get the same value, so the form's check for matching passwords
        // passes.
        app.type("tv_username", username).type("tv_email", username + "@example.com")
                .type("tv_password", "secret1").type("tv_password_repeat", "secret1");
    }

    /** Home → the "more" tab → its settings row. */
    private static void openSettings(AppDriver app) {
        assertEquals(app.screenText(), HomeActivity.class, app.current().getClass());
        app.click("toolbar_home_tab_more").settle();
        tap(app, "设置").settle();
        assertEquals(app.screenText(), SettingActivity.class, app.current().getClass());
    }

    private static void openAccountSettings(AppDriver app) {
        openSettings(app);
        app.click("account_info_container").settle();
        assertEquals(app.screenText(), AccountSettingActivity.class, app.current().getClass());
    }

    /** Taps the shown view whose text is this, as a person would. */
    private static AppDriver tap(AppDriver app, String text) {
        // Searches only the current activity's window; dialogs live in other windows.
        View view = find(app.current().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + app.screenText(), view);
        view.performClick();
        return app;
    }

    private static View find(View view, String text) {
        // isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match exactly; contentEquals compares the String with the TextView's
        // CharSequence.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // A menu row's title is not clickable itself: its row is.
            View clickable = view;
            // Climbs to the first clickable ancestor. If there is none, it stops at the top View,
            // whose click does nothing.
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first in child order, so the first shown match wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Drives each screen through AppDriver against one StubServer shared by the whole class, logging
 * in as alice before every test and clearing the cached user after it. Each test starts an
 * activity, lets the driver settle, then checks the visible text, the view contents or the
 * server's store. Some tests post replies or rename the user, and those writes stay in the shared
 * store for the rest of the class, so later tests must not depend on the untouched seed.
 */
package com.solvilix.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.account.ModifyNickNameAcitivity;
import com.solvilix.account.UserCache;
import com.solvilix.app.BaseApplication;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.common.activity.FeedbackReplyActivity;
import com.solvilix.common.activity.ShortMessageReplyActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.UserAccount;
import com.solvilix.onlineStore.OnlineStoreActivity;
import com.solvilix.payment.PaymentActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Screens the home screen's "more" tab leads to, against the stub server as alice: a feedback
 * thread and its reply, a short-message thread and its reply, the nickname change, the online
 * store, and the Alipay top-up, which the billing stand-in always leaves unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabScreensTest {

    /**
     * Started once for the class, so its store keeps every write made by earlier tests in the same
     * run.
     */
    private static StubServer server;

    private Context app;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Debug mode and the base URL send the app's own requests to this server rather than its
        // default host.
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
        AppDriver.useServer(server.baseUrl());
        // Giving APIClient the application's cookie store lets the session from the login below
        // carry over to the requests the screens make.
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        // Logging in here means every screen opens with alice's session already in place.
        logIn("alice", "alice123");
    }

    @After
    public void tearDown() {
        // Clears the cached user after each test, so one test's login or nickname change does not
        // carry into the next test's checks.
        UserCache.update(app, null);
    }

    private void logIn(String username, String password) {
        // logInThroughClient returning null fails the test here, before any screen is opened.
        assertNotNull(AppDriver.logInThroughClient(username, password));
    }

    @Test
    public void feedbackThreadShowsTheStaffReplyAndTakesAReply() {
        AppDriver driver = new AppDriver().start(new Intent(app, FeedbackReplyActivity.class)
                .putExtra("FEEDBACK_ID", 1).putExtra("status", 1)).settle();
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("希望能调整阅读页的字体大小"));
        assertTrue(screen, screen.contains("谢谢你的建议，字体大小设置已在计划中。"));

        // The list rows and the input share the id "content": the input is the footer's.
        EditText input = (EditText) ((ViewGroup) driver.view("footer")).getChildAt(0);
        input.setText("期待新版本");
        ((FeedbackReplyActivity) driver.current()).reply(null);
        driver.settle();
        // An emptied field means the reply was accepted; the reopened thread below confirms the
        // server stored it.
        assertEquals("", input.getText().toString());
        // Blanks pass the screen's check and the server refuses them: they stay in the field.
        input.setText("  ");
        ((FeedbackReplyActivity) driver.current()).reply(null);
        driver.settle();
        assertEquals("  ", input.getText().toString());

        // Opened again, the thread comes from the server with the reply in it.
        driver = new AppDriver().start(new Intent(app, FeedbackReplyActivity.class)
                .putExtra("FEEDBACK_ID", 1).putExtra("status", 1)).settle();
        screen = driver.screenText();
        assertTrue(screen, screen.contains("期待新版本"));
        assertTrue(screen, screen.contains("Alice"));
    }

    @Test
    public void shortMessageThreadShowsBobsMessagesAndTakesAReply() {
        AppDriver driver = new AppDriver()
                .start(ShortMessageReplyActivity.createIntent(app, 1, "bob")).settle();
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("我刚读完第一章，你读到哪里了？"));
        assertTrue(screen, screen.contains("周末要不要一起打卡？"));

        // settle runs the posted request and its callback, so the field and the screen text can be
        // checked straight after.
        driver.type("content", "读到第三章了").click("reply").settle();
        assertEquals("", ((EditText) driver.view("content")).getText().toString());
        // The open thread, reloaded on success, shows it.
        assertTrue(driver.screenText(), driver.screenText().contains("读到第三章了"));

        driver = new AppDriver().start(ShortMessageReplyActivity.createIntent(app, 1, "bob")).settle();
        screen = driver.screenText();
        assertTrue(screen, screen.contains("读到第三章了"));
        assertTrue(screen, screen.contains("Alice"));
    }

    @Test
    public void nicknameChangeReachesTheServerAndTheCachedUser() {
        AppDriver driver = new AppDriver().start(new Intent(app, ModifyNickNameAcitivity.class)).settle();
        // The confirm sends the new name to the server and writes it into the cached user, and
        // both are checked below.
        driver.type("et_nickname", "Alicia").click("confirm").settle();

        assertEquals("Alicia", UserCache.user(app).nickname);
        assertEquals("Alicia", server.store.userByName("alice").nickname);
        // Restores the seed's nickname in the shared store, because the thread tests expect to see
        // "Alice".
        server.store.userByName("alice").nickname = "Alice";
    }

    @Test
    public void onlineStoreShowsItsThreeItems() {
        AppDriver driver = new AppDriver().start(new Intent(app, OnlineStoreActivity.class)).settle();
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("明信片"));
        assertTrue(screen, screen.contains("学习计划本"));
        assertTrue(screen, screen.contains("图书"));
    }

    @Test
    public void topUpThroughAlipayStaysUnpaidAndTheBalanceStaysZero() {
        AppDriver driver = new AppDriver().start(PaymentActivity.createIntent(app, 10)).settle();

        // The order request and the pay answer may outlast one quiet spell on a busy machine.
        for (int i = 0; i < 5 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            driver.settle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // If the dialog never appears, the failure message includes the latest toast and the
        // screen text to show what happened instead.
        assertNotNull("the result dialog; toast: " + ShadowToast.getTextOfLatestToast() + "; "
                + driver.screenText(), dialog);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertTrue(String.valueOf(message.getText()), String.valueOf(message.getText()).contains("6001"));

        // A one-element array lets the anonymous handler hand its result back to the test method.
        final UserAccount[] account = new UserAccount[1];
        APIClient.getInstance().userAccount(app, new ModelResponseHandler<UserAccount>(UserAccount.class) {
            @Override
            public void onSuccess(int statusCode, UserAccount model) {
                account[0] = model;
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement response) {
                // A failed request ends the test with the exception inside the callback.
                throw new AssertionError(e);
            }
        });
        // Settling for up to 5000 ms lets the asynchronous account request finish, so account[0]
        // is set before the assertions.
        new AppDriver().settle(5000);
        assertNotNull(account[0]);
        // Both balances stay 0 because the payment above was never completed.
        assertEquals(0, account[0].balance);
        assertEquals(0, account[0].chargeBalance);
    }
}

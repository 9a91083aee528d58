/*
 * Runs one Robolectric scenario against a StubServer that is started once for the class. The test
 * logs bob in by saving a session cookie and a matching User, then opens the Collins introduction
 * screen through AppDriver and follows the trial into the purchase dialog. Progress is read from
 * AppletStatusHelper.getCollinsState, which is 1 after the trial starts and 2 after the purchase,
 * and the coins are read from TestCoins. The dialog is found by its fragment tag, and the same
 * dialog view is used for both purchase attempts.
 */
package com.solvilix.biz.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.reader.R;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestCoins;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Dictionary add-ons: the Collins introduction page starts a free trial, which opens the purchase
 * page; buying there is refused while the user has no coins (the state stays "trial") and goes
 * through once test code has credited coins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class AppletMarketTest {

    /**
     * One server serves the whole class; its store keeps sessions and coin balances from one step
     * to the next.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Store.load() seeds the users the test looks up by name, such as bob.
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns the view of the fragment tagged "dialog" on the current screen, or null when there
     * is no such fragment or it is no longer added, so a dismissed dialog reads as null. The casts
     * require the current screen to be a FragmentActivity.
     */
    private static View dialogView(AppDriver driver) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) driver.current())
                .getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    @Test
    public void trialThenPurchaseNeedsCoins() {
        Application app = RuntimeEnvironment.getApplication();
        // Points the app at the stub server before any screen starts.
        AppDriver.useServer(server.baseUrl());
        Store.User bob = server.store.userByName("bob");
        // The server session reaches the app as the sessionid cookie, host-only for the server's
        // host with path "/", so the app's requests to the server carry it.
        String session = server.store.newSession(bob);
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        Cookie cookie = new Cookie.Builder().name("sessionid").value(session)
                .hostOnlyDomain(url.host()).path("/").build();
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(cookie));
        // The saved user copies bob's id and name, so the app's own record of who is logged in
        // matches the server session.
        User user = new User();
        user.userId = bob.userId;
        user.username = bob.username;
        UserPreferences.saveUser(app, user);

        AppDriver driver = new AppDriver().start(new Intent(app, IntroductionCollinsActivity.class)).settle();
        driver.click("btn_try_applet").settle();
        // The screen text is the failure message, so a wrong screen shows what was actually
        // displayed.
        assertEquals(driver.screenText(), PurchaseCollinsActivity.class, driver.current().getClass());
        assertEquals(1, AppletStatusHelper.getCollinsState(app));
        assertTrue(driver.screenText(), driver.screenText().contains("正在试用"));

        driver.click("btn_buy_applet").settle();
        View dialog = dialogView(driver);
        assertNotNull(driver.screenText(), dialog);
        // The purchase dialog lists two prices.
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.purchase_dialog_prices_container)).getChildCount());
        dialog.findViewById(R.id.purchase_dialog_confirm).performClick();
        driver.settle();
        // With no coins, confirming is refused and the balance line shows the shortage message
        // instead of a number.
        assertEquals("贝壳余额不足",
                ((TextView) dialog.findViewById(R.id.purchase_dialog_account_balance)).getText().toString());
        // A refused purchase leaves the state at 1, the trial.
        assertEquals(1, AppletStatusHelper.getCollinsState(app));

        // The 300 coins are credited on the server directly. The balance of 0 checked afterwards
        // shows that the purchase took all 300.
        TestCoins.credit(server, "bob", 300);
        // The dialog stays open after a refusal, so the same confirm button is pressed again.
        dialog.findViewById(R.id.purchase_dialog_confirm).performClick();
        driver.settle();
        // After a successful purchase the dialog is gone.
        assertNull(dialogView(driver));
        assertEquals(0, TestCoins.balance(server, "bob"));
        assertEquals(2, AppletStatusHelper.getCollinsState(app));
        assertTrue(driver.screenText(), driver.screenText().contains("剩余"));
    }
}

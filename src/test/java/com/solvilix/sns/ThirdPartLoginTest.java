package com.solvilix.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.support.v4.content.LocalBroadcastManager;

import com.solvilix.R;
import com.solvilix.account.UserCache;
import com.solvilix.common.activity.LoginActivity;
import com.solvilix.common.activity.SplashActivity;
import com.solvilix.common.activity.WelcomeActivity;
import com.solvilix.community.CommunityTabDriver;
import com.solvilix.model.User;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * WeChat and Weibo log-in against the stub server, from the app's start (splash, welcome, its
 * log-in button, the log-in screen): the SDK stand-ins approve at once, and since a Robolectric
 * WebView loads nothing, the test plays the browser for ThirdPartLoginActivity's web view (it
 * fetches what the screen loads, keeps the cookies in CookieManager and reports pages and
 * redirects to the screen's WebViewClient); then completing the Weibo account from settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartLoginTest {

    private static final String HOME = "com.solvilix.reader.activity.HomeActivity";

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
        AppDriver.useServer(server.baseUrl());
        CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void tearDown() {
        UserCache.update(app, null);
    }

    /** The app's start without a session: splash, welcome, and its log-in button. */
    private static AppDriver startToLogin() {
        AppDriver driver = new AppDriver().start(SplashActivity.class.getName()).settle();
        assertEquals(driver.screenText(), WelcomeActivity.class, driver.current().getClass());
        driver.click("btn_login").settle();
        assertEquals(driver.screenText(), LoginActivity.class, driver.current().getClass());
        return driver;
    }

    @Test
    public void weixinLogInOpensHomeAsTheWeixinUser() throws Exception {
        AppDriver driver = startToLogin();
        LoginActivity login = (LoginActivity) driver.current();
        // The sign-in stand-ins report their apps installed: the buttons show.
        assertEquals(android.view.View.VISIBLE, driver.view("account_weibo").getVisibility());

        driver.click("account_weixin").settle();

        ThirdPartLoginActivity web = (ThirdPartLoginActivity) driver.current();
        String url = browse(web);
        assertTrue(url, url.startsWith(server.baseUrl() + "social/complete/wechat/?code=wx-code-"));
        driver.settle();

        assertEquals(HOME, driver.current().getClass().getName());
        assertTrue(web.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = UserCache.user(app);
        assertNotNull(user);
        assertEquals("wechat_20001", user.username);
        assertEquals("wechat", user.backend);
        assertTrue(user.changeNeeded);
    }

    @Test
    public void weiboLogInOpensHomeAsTheWeiboUser() throws Exception {
        AppDriver driver = startToLogin();
        LoginActivity login = (LoginActivity) driver.current();

        driver.click("account_weibo");
        driver.settle();

        ThirdPartLoginActivity web = (ThirdPartLoginActivity) driver.current();
        String url = browse(web);
        assertTrue(url, url.startsWith(server.baseUrl()
                + "social/complete/weibo/?access_token=wb-token-10001&uid=10001&state="));
        driver.settle();

        assertEquals(HOME, driver.current().getClass().getName());
        assertTrue(login.isFinishing());
        User user = UserCache.user(app);
        assertNotNull(user);
        assertEquals("weibo_10001", user.username);
        assertEquals("weibo", user.backend);
        // Kept by WeiboLoginHelper
        assertEquals("wb-token-10001", app.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE)
                .getString("access_token", null));

        // 设置 → 账号信息完善: an empty name fails, the app signs in with Weibo again and retries,
        // and the retry leads back to the form, where a name and password complete the account.
        driver.click("toolbar_home_tab_more").settle();
        View row = CommunityTabDriver.text(driver, "设置");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        driver.settle().click("account_info_container").settle();
        WebView form = (WebView) driver.current().findViewById(R.id.content);
        assertEquals(server.baseUrl() + "social/change/weibo/", browse(driver.current()));
        submit(form, "username=&password=");
        List<String> retry = AppDriver.browse(form);
        assertTrue(retry.toString(), retry.get(0).startsWith(server.baseUrl()
                + "social/complete/weibo/?access_token=wb-token-10001&uid=10001&state=") && retry.get(0).endsWith("&action=change"));
        assertEquals(server.baseUrl() + "social/change/weibo/", retry.get(1));
        submit(form, "username=reader10001&password=secret1");
        driver.settle();
        assertEquals("更新个人信息成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("reader10001", UserCache.user(app).username);
        assertFalse(UserCache.user(app).changeNeeded);
    }

    /** Sends the completion form as the web view does (with its cookies) and hands it the redirect. */
    private static void submit(WebView form, String body) throws IOException {
        String url = server.baseUrl() + "social/change/weibo/";
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        String location = c.getHeaderField("Location");
        shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, new URL(new URL(url), location).toString());
    }

    @Test
    public void refusedCodeIsRetriedFourTimesThenTheScreenStays() throws Exception {
        AppDriver driver = startToLogin();
        // WeChat's answer, as WXEntryActivity passes it on, with a code the server refuses
        LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("weixin-login-auth").putExtra("token", "not-a-code"));
        driver.settle();
        ThirdPartLoginActivity web = (ThirdPartLoginActivity) driver.current();

        browse(web);
        driver.settle();

        assertEquals(5, loads);
        assertEquals(web, driver.current());
        assertFalse(web.isFinishing());
        assertNull(UserCache.user(app));
    }

    private int loads;

    /**
     * Plays the web view's browser: loads each URL the screen asks for (following redirects the
     * way WebView does, through shouldOverrideUrlLoading) until it asks for no more. Returns the
     * first URL loaded.
     */
    private String browse(Activity activity) throws IOException {
        List<String> pages = AppDriver.browse((WebView) activity.findViewById(R.id.content));
        loads = pages.size();
        return pages.get(0);
    }
}

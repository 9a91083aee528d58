/*
 * Drives the insurance screens under Robolectric against one stub server shared by every test in
 * the class, reaching each screen through its own intent and then working it by view id names
 * through AppDriver. Before each test the app is pointed at the server, cookies are cleared, the
 * cached instances of three services are dropped and an empty activity is registered to answer the
 * image picker's intent. After each test the cached user and CacheUtil are cleared. Images are
 * picked through pickImage, which registers bytes for a content URI and returns that URI from the
 * gallery activity; the web sign-in is played through browse.
 */
package com.solvilix.biz.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.account.UserCache;
import com.solvilix.app.BaseApplication;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.api.service.DAccountService;
import com.solvilix.biz.common.api.service.InsuranceService;
import com.solvilix.biz.common.api.source.UserApiSource;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.biz.common.utils.CacheUtil;
import com.solvilix.biz.insurance.authentication.identity.InsuranceIdentityVerifyActivity;
import com.solvilix.biz.insurance.authentication.mobile.PhoneVerifyActivity;
import com.solvilix.biz.insurance.authentication.phone.InsurancePhoneVerifyActivity;
import com.solvilix.biz.insurance.authentication.sns.AuthActivity;
import com.solvilix.biz.insurance.authentication.sns.SNSActivity;
import com.solvilix.biz.insurance.compensation.InsuranceCompensationActivity;
import com.solvilix.http.APIClient;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * The insurance screens against the stub server (nothing in the app opens them yet; the tests
 * start each where its caller would): a WeChat or Weibo user re-authorises (SNSActivity, the
 * stand-in approving at once; the test plays the web view's browser) and is asked to bind a phone;
 * the phone check goes on to the identity check, where two
 * photos from the device's images are uploaded and the check is sent for review; a phone is bound
 * only with the code sent to it; a compensation claim is sent with an account and a proof image.
 * The test plays the device's image gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    /**
     * Store changes made by one test, such as bob's new phone and the added Weibo user, stay for
     * the tests after it; the tests that check a phone number read alice's.
     */
    private static StubServer server;

    private Application app;

    /** Stands for the device's image gallery, which the image picker opens. */
    public static class Gallery extends Activity {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
        PersistentCookieStore.getInstance(app).removeAll();
        // Gives APIClient the application's cookie store, so its requests carry the cookies kept
        // there.
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        // Clears the instance each of these three classes holds in a static field, so no service
        // object from an earlier test is reused.
        ReflectionHelpers.setStaticField(InsuranceService.class, "instance", null);
        ReflectionHelpers.setStaticField(UserApiSource.class, "instance", null);
        ReflectionHelpers.setStaticField(DAccountService.class, "instance", null);
        // Without a matching ResolveInfo the package manager finds no activity for an image
        // GET_CONTENT intent; this one routes it to Gallery in the app's own package, which the
        // test then finishes with a result.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = app.getPackageName();
        gallery.activityInfo.name = Gallery.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
    }

    @After
    public void tearDown() {
        // Clears what a test's logIn and screens left cached, so the next test starts with no
        // cached user.
        UserCache.update(app, null);
        CacheUtil.clear();
    }

    @Test
    public void identityCheckUploadsTwoPhotosAndIsSentForReview() throws Exception {
        logIn("alice");
        AppDriver driver = new AppDriver().start(
                InsurancePhoneVerifyActivity.newIntentWithMobile(app, "13800000001")).settle();
        // Given a mobile in the intent, the screen opens already showing the success button,
        // without a trip to the profile page.
        assertEquals(View.VISIBLE, view(driver, "insurance_phone_verify_btn_success").getVisibility());

        driver.click("insurance_phone_verify_btn_success").settle();
        assertEquals(InsuranceIdentityVerifyActivity.class, driver.current().getClass());
        assertEquals("13800000001", text(driver, "identity_verify_mobile"));
        assertEquals("已上传 0/2 张证件照片", text(driver, "identity_verify_status"));
        assertFalse(view(driver, "identity_verify_submit").isEnabled());

        pickImage(driver, "identity_verify_first_pick", "content://gallery/1", 300);
        // The latest toast is the failure message, so an upload error's text shows if the count
        // does not move.
        assertEquals(ShadowToast.getTextOfLatestToast(), "已上传 1/2 张证件照片", text(driver, "identity_verify_status"));
        // One of two photos is not enough: submit stays disabled until both are uploaded.
        assertFalse(view(driver, "identity_verify_submit").isEnabled());
        pickImage(driver, "identity_verify_second_pick", "content://gallery/2", 400);
        assertEquals("已上传 2/2 张证件照片", text(driver, "identity_verify_status"));

        driver.click("identity_verify_submit").settle();
        assertEquals("身份认证审核中", text(driver, "identity_verify_status"));
        // Once under review the check cannot be sent again.
        assertFalse(view(driver, "identity_verify_submit").isEnabled());
    }

    @Test
    public void phoneVerifiedOnReturnIsPassedToTheIdentityCheck() throws Exception {
        logIn("alice");
        AppDriver driver = new AppDriver().start(InsurancePhoneVerifyActivity.newIntent(app)).settle();
        // Without a mobile in the intent, the verify button shows instead of the success one.
        assertEquals(View.VISIBLE, view(driver, "insurance_phone_verify_btn").getVisibility());

        // Back from the profile page, the screen re-reads the profile and finds alice's phone.
        driver.click("insurance_phone_verify_btn").settle();
        // Finishing the page the button opened brings the phone screen back to the front.
        driver.current().finish();
        driver.settle();
        assertEquals(View.VISIBLE, view(driver, "insurance_phone_verify_btn_success").getVisibility());

        driver.click("insurance_phone_verify_btn_success").settle();
        assertEquals(InsuranceIdentityVerifyActivity.class, driver.current().getClass());
        assertEquals("13800000001", text(driver, "identity_verify_mobile"));
    }

    @Test
    public void phoneIsBoundOnlyWithTheCodeSentToIt() throws Exception {
        logIn("bob");
        // As AuthActivity opens it for a user signed in through WeChat or Weibo (no password).
        AppDriver driver = new AppDriver().start(PhoneVerifyActivity.createIntent(app, false)).settle();
        // With false, the screen shows the password field as well as the phone and code fields.
        assertEquals(View.VISIBLE, view(driver, "phone_verify_password").getVisibility());
        driver.type("phone_verify_mobile", "13900000009").click("phone_verify_send_code").settle();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        Store.User bob = server.store.userByName("bob");
        String sent;
        // The code is read from the server's own record while holding the store's lock, the lock
        // taken by any code that synchronizes on the store.
        synchronized (server.store) {
            sent = server.store.verificationCodes.get("bind_mobile:" + bob.userId).value;
        }

        // Any six-digit code other than the sent one will do: 000000 unless that was sent, in
        // which case 111111.
        String wrong = sent.equals("000000") ? "111111" : "000000";
        driver.type("phone_verify_code", wrong).type("phone_verify_password", "newpass1")
                .click("phone_verify_submit").settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(PhoneVerifyActivity.class, driver.current().getClass());
        // bob is the store's live record, so the unchanged phone shows the wrong code bound
        // nothing.
        assertEquals("13800000002", bob.phone);

        driver.type("phone_verify_code", sent).click("phone_verify_submit").settle();
        assertEquals(InsurancePhoneVerifyActivity.class, driver.current().getClass());
        assertEquals(View.VISIBLE, view(driver, "insurance_phone_verify_btn_success").getVisibility());
        // Read again from the same record: the right code binds the new phone and sets the
        // password typed with it.
        assertEquals("13900000009", bob.phone);
        assertEquals("newpass1", bob.password);
    }

    @Test
    public void compensationClaimIsSentWithAccountAndImage() throws Exception {
        logIn("alice");
        AppDriver driver = new AppDriver().start(InsuranceCompensationActivity.createIntent(app, "31")).settle();
        // Before anything is typed, the screen shows a title and a status for the 31 given in the
        // intent.
        assertEquals("四级学习险", text(driver, "compensation_title"));
        assertEquals("尚未申请赔付", text(driver, "compensation_status"));

        driver.type("compensation_account", "alice@example.com");
        pickImage(driver, "compensation_choose_image", "content://gallery/3", 500);
        // The picked image is previewed before it is sent.
        assertEquals(View.VISIBLE, view(driver, "compensation_image").getVisibility());
        driver.click("compensation_submit").settle();

        assertEquals("赔付申请审核中", text(driver, "compensation_status"));
        // A claim under review cannot be sent twice.
        assertFalse(view(driver, "compensation_submit").isEnabled());
    }

    @Test
    public void weiboUserReauthorisesAndIsAskedToBindThePhone() throws Exception {
        Store.User weibo = new Store.User();
        weibo.username = "weibo_10001";
        weibo.backend = "weibo";
        server.store.addUser(weibo, "unknown", "");
        logIn("weibo_10001");
        // Clears the web view's cookies so the sign-in pages see none left by earlier tests.
        CookieManager.getInstance().removeAllCookies(null);

        // The user name's prefix picks Weibo; its stand-in approves at once.
        AppDriver driver = new AppDriver().start(new Intent(app, SNSActivity.class)).settle();
        assertEquals(driver.screenText(), AuthActivity.class, driver.current().getClass());
        // The first URL the page asked for must be the Weibo completion URL with the token and
        // user id; the state value that follows is not checked.
        String url = browse(driver.current());
        assertTrue(url, url.startsWith(server.baseUrl()
                + "social/complete/weibo/?access_token=wb-token-10001&uid=10001&state="));
        // After browsing, settling lets the screen act on what it received, which ends on phone
        // binding.
        driver.settle();

        assertEquals(driver.screenText(), PhoneVerifyActivity.class, driver.current().getClass());
        assertEquals(View.VISIBLE, view(driver, "phone_verify_password").getVisibility());
        // The cached user is the Weibo account, so the re-authorisation kept that session.
        assertEquals("weibo_10001", UserCache.user(app).username);
    }

    /** Taps the button, and in the gallery the picker opens, picks an image of size bytes. */
    private void pickImage(AppDriver driver, String button, String uri, int size) {
        // Kept to check that the picker returns to this same screen.
        Activity screen = driver.current();
        // The registered bytes are all zeros; only their count, size, differs between calls.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(new byte[size]));
        driver.click(button).settle();
        Activity gallery = driver.current();
        assertEquals(driver.screenText(), Gallery.class, gallery.getClass());
        // RESULT_OK with the URI as data is what the screen reads back as the picked image.
        gallery.setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        gallery.finish();
        driver.settle();
        assertTrue(driver.screenText(), driver.current() == screen);
    }

    /**
     * Plays the web view's browser, which loads nothing under Robolectric: loads each URL the
     * screen asks for, keeping cookies in CookieManager and reporting redirects to the screen's
     * WebViewClient, until it asks for no more. Returns the first URL loaded.
     */
    private static String browse(Activity activity) throws IOException {
        // The web view is the view with id content; an empty list from AppDriver.browse would make
        // get(0) throw.
        return AppDriver.browse((WebView) activity.findViewById(R.id.content)).get(0);
    }

    private void logIn(String username) {
        AppDriver.logInBySession(server, username);
    }

    private static View view(AppDriver driver, String idName) {
        View view = driver.view(idName);
        // The screen text is the failure message, so a missing id shows what the screen held.
        assertTrue(driver.screenText(), view != null);
        return view;
    }

    private static String text(AppDriver driver, String idName) {
        // Fails with ClassCastException if the view under that id is not a TextView.
        return ((TextView) view(driver, idName)).getText().toString();
    }
}

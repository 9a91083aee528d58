package com.solvilix.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import com.solvilix.api.account.AccountApi;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.base.http.exception.SBRespException;
import com.solvilix.biz.account.forgetpassword.ForgetPasswordEntranceActivity;
import com.solvilix.biz.account.forgetpassword.ResetPasswordActivity;
import com.solvilix.biz.account.forgetpassword.ResetPasswordSuccessActivity;
import com.solvilix.biz.account.forgetpassword.TelephoneVerificationActivity;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot password against the stub server: alice's phone → the code the server sent (read from
 * its store) → a wrong code is refused → the right one → a new password → success; then only the
 * new password logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgetPasswordTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * AccountApi, like the app's other services, is built once per process for the base URL of
     * its first use; an earlier test class in this JVM may have built it for its own stub server,
     * since stopped. Dropped here, it is built anew for this test's server, as at an app start.
     */
    @Before
    public void forgetAnEarlierAccountApi() throws Exception {
        TestServices.reset(AccountApi.class);
    }

    @Test
    public void resetsPasswordByPhoneCode() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
        PersistentCookieStore.getInstance(app).removeAll();

        AppDriver phone = new AppDriver().start(new Intent(app, ForgetPasswordEntranceActivity.class));
        phone.type("phone_or_email", "13800000001").click("nextstep").settle();
        assertEquals(phone.screenText(), TelephoneVerificationActivity.class, phone.current().getClass());
        String code;
        synchronized (server.store) {
            code = server.store.verificationCodes.get("solvilix_verify_reset_password:13800000001").value;
        }

        phone.type("verification_code", code.equals("000000") ? "111111" : "000000").click("submit").settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(TelephoneVerificationActivity.class, phone.current().getClass());

        long expiresAt;
        synchronized (server.store) {
            Store.ExpiringCode sent = server.store.verificationCodes.get("solvilix_verify_reset_password:13800000001");
            expiresAt = sent.expiresAt;
            sent.expiresAt = System.currentTimeMillis() - 1;
        }
        phone.type("verification_code", code).click("submit").settle();
        assertEquals("验证码已过期，请重新获取", ShadowToast.getTextOfLatestToast());
        assertEquals(TelephoneVerificationActivity.class, phone.current().getClass());
        synchronized (server.store) {
            server.store.verificationCodes.get("solvilix_verify_reset_password:13800000001").expiresAt = expiresAt;
        }

        phone.type("verification_code", code).click("submit").settle();
        assertEquals(phone.screenText(), ResetPasswordActivity.class, phone.current().getClass());

        phone.type("password", "newpass9").type("confirm_password", "newpass9").click("submit").settle();
        assertEquals(phone.screenText(), ResetPasswordSuccessActivity.class, phone.current().getClass());

        AccountApi.getInstance(app).login("alice", "newpass9", "").toBlocking().first();
        try {
            AccountApi.getInstance(app).login("alice", "alice123", "").toBlocking().first();
            fail("the old password still logs in");
        } catch (SBRespException expected) {
            assertEquals("用户名或密码错误", expected.getMessage());
        }
    }
}

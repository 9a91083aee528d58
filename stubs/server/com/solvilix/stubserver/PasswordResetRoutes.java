package com.solvilix.stubserver;

import com.solvilix.stubserver.StubServer.Refusal;
import com.solvilix.stubserver.StubServer.Request;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the backend's forgotten-password endpoints (api.account.AccountRetrofitApi): check
 * that a phone or e-mail belongs to an account, send it a verification code (made per request,
 * kept in the Store with an expiry, the latest one counts), check the code (answering a key that
 * stands for it), set the new password with that key; or mail a reset link to an e-mail address
 * (kept in the Store, nothing is sent).
 */
class PasswordResetRoutes {

    static final String TYPE_RESET_PASSWORD = "solvilix_verify_reset_password";
    static final long CODE_VALID_MS = 10 * 60 * 1000L;
    static final long KEY_VALID_MS = 30 * 60 * 1000L;
    static final long MAIL_VALID_MS = 24 * 60 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer server) {
        server.route("POST", "/api/v1/account/password/phone_key/", request -> {
            registeredUser(request.store, request.param("phone"));
            return key("");
        });

        server.route("POST", "/api/v1/account/verification_code/", request -> {
            String account = request.param("account");
            String type = request.param("type");
            if (!TYPE_RESET_PASSWORD.equals(type)) {
                throw new Refusal("不支持的验证类型");
            }
            registeredUser(request.store, account);
            synchronized (request.store) {
                request.store.verificationCodes.put(type + ":" + account,
                        code(account, String.format("%06d", RANDOM.nextInt(1000000)), CODE_VALID_MS));
            }
            return key("");
        });

        server.route("PUT", "/api/v1/account/verification_code/", request -> {
            String account = request.param("account");
            String type = request.param("type");
            String code = request.param("code");
            synchronized (request.store) {
                Store.ExpiringCode sent = request.store.verificationCodes.get(type + ":" + account);
                if (sent == null || code == null || !sent.value.equals(code.trim())) {
                    throw new Refusal("验证码错误");
                }
                if (sent.expired()) {
                    throw new Refusal("验证码已过期，请重新获取");
                }
                request.store.verificationCodes.remove(type + ":" + account);
                Store.ExpiringCode key = code(account, new BigInteger(130, RANDOM).toString(32), KEY_VALID_MS);
                request.store.resetKeys.put(key.value, key);
                return key(key.value);
            }
        });

        server.route("PUT", "/api/v1/account/password/reset/", request -> {
            String account = request.param("account");
            String password = request.param("password");
            synchronized (request.store) {
                Store.ExpiringCode key = request.store.resetKeys.get(request.param("key"));
                if (key == null || !key.account.equals(account) || key.expired()) {
                    throw new Refusal("验证已失效，请重新获取验证码");
                }
                if (password == null || password.trim().isEmpty()) {
                    throw new Refusal("密码不能为空");
                }
                if (!password.equals(request.param("password2"))) {
                    throw new Refusal("两次密码不一致");
                }
                Store.User user = registeredUser(request.store, account);
                user.password = password;
                request.store.resetKeys.remove(key.value);
                return key("");
            }
        });

        server.route("POST", "/api/v1/account/password/email_key/", request -> {
            String email = request.param("email");
            registeredUser(request.store, email);
            synchronized (request.store) {
                Store.ExpiringCode key = code(email, new BigInteger(130, RANDOM).toString(32), MAIL_VALID_MS);
                request.store.mailedResetKeys.put(email, key);
                request.store.resetKeys.put(key.value, key);
            }
            return key("");
        });
    }

    private static Store.User registeredUser(Store store, String account) {
        Store.User user = account == null ? null : store.userByPhoneOrEmail(account.trim());
        if (user == null) {
            throw new Refusal("该账号未注册");
        }
        return user;
    }

    private static Store.ExpiringCode code(String account, String value, long validMs) {
        Store.ExpiringCode code = new Store.ExpiringCode();
        code.account = account;
        code.value = value;
        code.expiresAt = System.currentTimeMillis() + validMs;
        return code;
    }

    private static Map<String, Object> key(String key) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("key", key);
        return data;
    }
}

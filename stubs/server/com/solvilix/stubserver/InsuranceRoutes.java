/*
 * Keeps identity checks and claims in two maps that register creates, so they last only while the
 * server runs: certs are keyed by user id, claims by "userId:insuranceId", and each map is guarded
 * by its own lock. Binding codes go into the Store's verificationCodes, keyed by the
 * "bind_mobile:" prefix plus the user id. A cert's status moves from "unsubmitted" to "reviewing",
 * and a claim's from "draft" to "reviewing". Once a cert or claim is under review, photo changes
 * and new claims are refused. Insurances are read again from seed.json on every request.
 */
package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.StubServer.Refusal;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the backend's insurance endpoints (biz.common.api.InsuranceApi) and the account's
 * phone binding (biz.common.api.UserProfileApi), used by the insurance screens:
 * - GET  api/v1/account/profile/        the phone bound to the account, {mobile: {mobile}} or {mobile: null}
 * - POST api/v1/account/mobile/code/    sends a code for binding a phone (made per request, kept in the
 *                                        Store for 10 minutes, the latest one counts; nothing is sent)
 * - PUT  api/v1/account/mobile/         binds the phone when the code is the one sent to it and not
 *                                        expired (a wrong or expired code is refused); a password, when
 *                                        given, becomes the account's password
 * - GET/PUT api/v2/insurance/user/cert/ the identity check: phone, the two identity photos
 *                                        (first_image, second_image in Base64; only their sizes are
 *                                        kept), status
 * - POST api/v2/insurance/user/cert/review_log/  sends the check for review (needs the phone and two photos)
 * - GET  api/v2/insurance/user/userinsurances/{id}/  one of the user's insurances (seed.json
 *                                        "insurances") with its claim
 * - PUT  …/{id}/compensation/            saves the claim (account, image in Base64)
 * - POST …/{id}/compensation/review_log/ sends the saved claim for review
 */
class InsuranceRoutes {

    static final long CODE_VALID_MS = 10 * 60 * 1000L;
    static final String TYPE_BIND_MOBILE = "bind_mobile:";

    private static final SecureRandom RANDOM = new SecureRandom();

    static class Cert {
        String mobile;
        final Map<String, Integer> photos = new LinkedHashMap<String, Integer>();
        String status = "unsubmitted";
    }

    static class Claim {
        String account;
        int imageSize;
        String status = "draft";
    }

    static void register(StubServer server) {
        final Map<Integer, Cert> certs = new HashMap<Integer, Cert>();
        final Map<String, Claim> claims = new HashMap<String, Claim>();

        server.route("GET", "/api/v1/account/profile/", request -> profile(request.user()));

        server.route("POST", "/api/v1/account/mobile/code/", request -> {
            Store.User user = request.user();
            String mobile = mobile(request.param("mobile"));
            Store.User owner = request.store.userByPhoneOrEmail(mobile);
            if (owner != null && owner != user) {
                throw new Refusal("该手机号已被其他账号绑定");
            }
            Store.ExpiringCode code = new Store.ExpiringCode();
            code.account = mobile;
            code.value = String.format("%06d", RANDOM.nextInt(1000000));
            code.expiresAt = System.currentTimeMillis() + CODE_VALID_MS;
            synchronized (request.store) {
                request.store.verificationCodes.put(TYPE_BIND_MOBILE + user.userId, code);
            }
            return new JsonObject();
        });

        server.route("PUT", "/api/v1/account/mobile/", request -> {
            Store.User user = request.user();
            String mobile = mobile(request.param("mobile"));
            String code = request.param("code");
            synchronized (request.store) {
                Store.ExpiringCode sent = request.store.verificationCodes.get(TYPE_BIND_MOBILE + user.userId);
                if (sent == null || !sent.account.equals(mobile) || code == null || !sent.value.equals(code.trim())) {
                    throw new Refusal("验证码错误");
                }
                if (sent.expired()) {
                    throw new Refusal("验证码已过期，请重新获取");
                }
                request.store.verificationCodes.remove(TYPE_BIND_MOBILE + user.userId);
                user.phone = mobile;
                String password = request.param("password");
                if (password != null && !password.isEmpty()) {
                    user.password = password;
                }
            }
            return profile(user);
        });

        server.route("GET", "/api/v2/insurance/user/cert/", request -> {
            Store.User user = request.user();
            synchronized (certs) {
                return certJson(cert(certs, user));
            }
        });

        server.route("PUT", "/api/v2/insurance/user/cert/", request -> {
            Store.User user = request.user();
            synchronized (certs) {
                Cert cert = cert(certs, user);
                for (String name : new String[]{"first_image", "second_image"}) {
                    String image = request.param(name);
                    if (image == null) {
                        continue;
                    }
                    if (!"unsubmitted".equals(cert.status) && !"rejected".equals(cert.status)) {
                        throw new Refusal("认证已提交，不能修改照片");
                    }
                    int size = Base64.getDecoder().decode(image).length;
                    if (size == 0) {
                        throw new Refusal("请上传证件照片");
                    }
                    cert.photos.put(name, size);
                }
                if (request.param("mobile") != null) {
                    cert.mobile = request.param("mobile");
                }
                return certJson(cert);
            }
        });

        server.route("POST", "/api/v2/insurance/user/cert/review_log/", request -> {
            Store.User user = request.user();
            synchronized (certs) {
                Cert cert = cert(certs, user);
                if (cert.photos.size() < 2) {
                    throw new Refusal("请上传两张证件照片");
                }
                if (cert.mobile == null || cert.mobile.isEmpty()) {
                    throw new Refusal("请先验证手机号");
                }
                cert.status = "reviewing";
            }
            return new JsonObject();
        });

        server.route("GET", "/api/v2/insurance/user/userinsurances/([^/]+)/", request -> {
            Store.User user = request.user();
            JsonObject insurance = insurance(request, user);
            synchronized (claims) {
                Claim claim = claims.get(user.userId + ":" + request.group(1));
                if (claim != null) {
                    insurance.add("claim", StubServer.GSON.toJsonTree(claim(claim)));
                }
            }
            return insurance;
        });

        server.route("PUT", "/api/v2/insurance/user/userinsurances/([^/]+)/compensation/", request -> {
            Store.User user = request.user();
            insurance(request, user);
            String account = request.param("account");
            String image = request.param("image");
            if (account == null || account.trim().isEmpty() || image == null || image.isEmpty()) {
                throw new Refusal("请填写收款账号并上传证明图片");
            }
            synchronized (claims) {
                Claim claim = claims.get(user.userId + ":" + request.group(1));
                if (claim != null && !"draft".equals(claim.status)) {
                    throw new Refusal("赔付申请已提交");
                }
                claim = new Claim();
                claim.account = account.trim();
                claim.imageSize = Base64.getDecoder().decode(image).length;
                claims.put(user.userId + ":" + request.group(1), claim);
                return claim(claim);
            }
        });

        server.route("POST", "/api/v2/insurance/user/userinsurances/([^/]+)/compensation/review_log/", request -> {
            Store.User user = request.user();
            insurance(request, user);
            synchronized (claims) {
                Claim claim = claims.get(user.userId + ":" + request.group(1));
                if (claim == null) {
                    throw new Refusal("请先填写赔付申请");
                }
                claim.status = "reviewing";
            }
            return new JsonObject();
        });
    }

    private static String mobile(String mobile) {
        if (mobile == null || !mobile.trim().matches("1\\d{10}")) {
            throw new Refusal("手机号格式不正确");
        }
        return mobile.trim();
    }

    private static Map<String, Object> profile(Store.User user) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (user.phone == null || user.phone.isEmpty()) {
            data.put("mobile", null);
        } else {
            Map<String, Object> mobile = new LinkedHashMap<String, Object>();
            mobile.put("mobile", user.phone);
            data.put("mobile", mobile);
        }
        return data;
    }

    private static Cert cert(Map<Integer, Cert> certs, Store.User user) {
        Cert cert = certs.get(user.userId);
        if (cert == null) {
            cert = new Cert();
            certs.put(user.userId, cert);
        }
        return cert;
    }

    /** The cert as the app reads it (UserCert): phone, photo count, status. */
    private static Map<String, Object> certJson(Cert cert) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("mobile", cert.mobile);
        data.put("image_count", cert.photos.size());
        data.put("status", cert.status);
        return data;
    }

    private static Map<String, Object> claim(Claim claim) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("account", claim.account);
        data.put("has_image", claim.imageSize > 0);
        data.put("status", claim.status);
        return data;
    }

    /** The user's insurance with the path's id; another user's or an unknown one is refused (404). */
    private static JsonObject insurance(StubServer.Request request, Store.User user) {
        if (request.store.seed.has("insurances")) {
            for (JsonElement e : request.store.seed.getAsJsonArray("insurances")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("id").getAsString().equals(request.group(1)) && o.get("user_id").getAsInt() == user.userId) {
                    JsonObject insurance = new JsonObject();
                    insurance.addProperty("id", o.get("id").getAsString());
                    insurance.addProperty("title", o.get("title").getAsString());
                    insurance.addProperty("compensation", o.get("compensation").getAsString());
                    return insurance;
                }
            }
        }
        throw new Refusal(404, 404, "没有这份保险");
    }
}

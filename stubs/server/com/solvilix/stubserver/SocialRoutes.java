package com.solvilix.stubserver;

import com.solvilix.stubserver.StubServer.Redirect;
import com.solvilix.stubserver.StubServer.Refusal;
import com.solvilix.stubserver.StubServer.Request;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Stand-in for the backend's social log-in pages, which the app opens in a web view after WeChat
 * or Weibo approved the log-in:
 * - GET /social/complete/wechat/?code=wx-code-OPENID&state=...
 * - GET /social/complete/weibo/?access_token=wb-token-UID&uid=UID&state=...
 * These are the only codes and tokens the SDK stand-ins hand out (see WXAPIFactory and SsoHandler
 * in stubs/src). The page finds the user of that WeChat or Weibo account, or makes one (backend
 * "wechat" or "weibo", the names the app's pages use; user name "wechat_OPENID" or "weibo_UID", changeNeeded), opens a session,
 * sets the session and csrftoken cookies and redirects (302) to the site's home "/", which the app
 * takes as success, or with action=change (AccountCompleteActivity's retry) to the completion form
 * /social/change/{backend}/. A code or token of another form is refused with 403.
 * GET/POST /social/change/{backend}/ completes the signed-in social account with a user name and
 * password of its own, then redirects to .../success/ (or .../fail/ for a taken or empty name).
 */
class SocialRoutes {

    private static final String WECHAT_CODE_PREFIX = "wx-code-";
    private static final String WEIBO_TOKEN_PREFIX = "wb-token-";

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer server) {
        server.route("GET", "/social/complete/wechat/", request -> {
            String code = request.param("code");
            if (isEmpty(code) || !code.startsWith(WECHAT_CODE_PREFIX)
                    || code.length() == WECHAT_CODE_PREFIX.length()) {
                throw new Refusal(403, 403, "invalid wechat code");
            }
            return complete(request, "wechat", code.substring(WECHAT_CODE_PREFIX.length()), "微信用户");
        });

        server.route("GET", "/social/complete/weibo/", request -> {
            String token = request.param("access_token");
            String uid = request.param("uid");
            if (isEmpty(uid) || !(WEIBO_TOKEN_PREFIX + uid).equals(token)) {
                throw new Refusal(403, 403, "invalid weibo token");
            }
            return complete(request, "weibo", uid, "微博用户");
        });

        // Completing a social account (AccountCompleteActivity): a form for a user name and
        // password of its own; the signed-in user's account takes them, then the success page.
        server.route("GET", "/social/change/(wechat|weibo)/", request -> {
            request.user();
            String form = "<html><body><form method=\"post\">"
                    + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                    + "<button type=\"submit\">OK</button></form></body></html>";
            return new StubServer.Page("text/html; charset=utf-8", form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        server.route("POST", "/social/change/(wechat|weibo)/", request -> {
            Store.User user = request.user();
            String username = request.param("username");
            String password = request.param("password");
            synchronized (request.store) {
                Store.User other = isEmpty(username) ? null : request.store.userByName(username);
                if (isEmpty(username) || isEmpty(password) || (other != null && other != user)) {
                    return new Redirect("/social/change/" + request.group(1) + "/fail/");
                }
                user.username = username;
                user.password = password;
                user.changeNeeded = false;
            }
            return new Redirect("/social/change/" + request.group(1) + "/success/");
        });
    }

    private static Redirect complete(Request request, String backend, String socialId, String nickname) {
        Store.User user;
        synchronized (request.store) {
            String username = backend + "_" + socialId;
            user = request.store.userByName(username);
            if (user == null) {
                user = new Store.User();
                user.username = username;
                user.nickname = nickname + socialId;
                user.backend = backend;
                user.changeNeeded = true;
                // Nobody knows this password: the account is entered through WeChat or Weibo only.
                request.store.addUser(user, randomHex(), "");
            }
        }
        request.login(user);
        request.exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + randomHex() + "; Path=/");
        // A retry from the account completion (action=change) goes on to the completion form.
        return new Redirect("change".equals(request.param("action")) ? "/social/change/" + backend + "/" : "/");
    }

    private static String randomHex() {
        return new BigInteger(128, RANDOM).toString(16);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}

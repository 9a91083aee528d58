package com.solvilix.stubserver;

import com.solvilix.stubserver.StubServer.Refusal;
import com.solvilix.stubserver.StubServer.Request;

/**
 * Stand-in for the backend's account endpoints: current user, login, sign-up and logout, with a
 * session cookie.
 */
class AccountRoutes {

    static void register(StubServer server) {
        server.route("GET", "/api/v1/user/", request -> request.user());
        // The same user for the newer client (biz DAccountApi.fetchUserInfo).
        server.route("GET", "/api/v1/common/user/", request -> request.user());

        server.route("POST", "/api/v1/account/login/", request -> {
            String username = request.param("username");
            String password = request.param("password");
            if (isEmpty(username) || isEmpty(password)) {
                throw new Refusal("请输入用户名和密码");
            }
            Store.User user = request.store.userByName(username);
            if (user == null || !user.password.equals(password)) {
                throw new Refusal("用户名或密码错误");
            }
            request.login(user);
            return user;
        });

        server.route("POST", "/api/v1/account/signup/", request -> {
            String username = request.param("username");
            String password = request.param("password");
            if (isEmpty(username) || isEmpty(password)) {
                throw new Refusal("请输入用户名和密码");
            }
            if (request.store.userByName(username) != null) {
                throw new Refusal("用户名已存在");
            }
            Store.User user = new Store.User();
            user.username = username;
            String email = request.param("email");
            request.store.addUser(user, password, email == null ? "" : email);
            request.login(user);
            return user;
        });

        server.route("PUT|POST", "/api/v1/account/logout/", request -> {
            request.logout();
            return null;
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}

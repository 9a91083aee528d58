package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's settings and account-extras endpoints reached from the "more" tab:
 * notification subscriptions, the user's word-level category, the coins account, the Alipay
 * top-up order, and the recommended apps with their share image. Seeded from seed.json's
 * "settings" section; shares to the user's Weibo are recorded; the account screens' changes (password, email, nickname, username) go to the
 * Store's users. Seed users have no coins; a top-up order is created but never paid (no
 * billing service answers here), so balances only change through test code.
 */
class SettingsRoutes {

    /** The settings records of one server. */
    static class Data {
        final JsonObject root;
        /** user id -> notification names the user switched off */
        final Map<Integer, Set<String>> disabled = new HashMap<Integer, Set<String>>();
        /** user id -> word-level category */
        final Map<Integer, Integer> categories = new HashMap<Integer, Integer>();
        /** user id -> {balance, prize_balance, charge_balance} */
        final Map<Integer, JsonObject> accounts = new HashMap<Integer, JsonObject>();
        final JsonArray orders = new JsonArray();
        final JsonArray shares = new JsonArray();

        Data(JsonObject seed) {
            root = seed.has("settings") ? seed.getAsJsonObject("settings").deepCopy() : new JsonObject();
            for (JsonElement e : list("user_categories")) {
                JsonObject o = e.getAsJsonObject();
                categories.put(o.get("user_id").getAsInt(), o.get("category").getAsInt());
            }
            for (JsonElement e : list("disabled_notifications")) {
                JsonObject o = e.getAsJsonObject();
                disabledOf(o.get("user_id").getAsInt()).add(o.get("notification_name").getAsString());
            }
        }

        JsonArray list(String name) {
            if (!root.has(name)) {
                root.add(name, new JsonArray());
            }
            return root.getAsJsonArray(name);
        }

        Set<String> disabledOf(int userId) {
            Set<String> set = disabled.get(userId);
            if (set == null) {
                set = new HashSet<String>();
                disabled.put(userId, set);
            }
            return set;
        }

        JsonObject account(int userId) {
            JsonObject a = accounts.get(userId);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("balance", 0);
                a.addProperty("prize_balance", 0);
                a.addProperty("charge_balance", 0);
                accounts.put(userId, a);
            }
            return a;
        }

        JsonObject category(int userId) {
            JsonObject all = root.has("word_categories") ? root.getAsJsonObject("word_categories") : new JsonObject();
            Integer id = categories.get(userId);
            if (id == null) {
                id = root.has("default_category") ? root.get("default_category").getAsInt() : 1;
            }
            JsonObject out = new JsonObject();
            out.addProperty("category", id);
            out.addProperty("name", all.has(String.valueOf(id)) ? all.get(String.valueOf(id)).getAsString() : "");
            return out;
        }
    }

    static void register(StubServer server) {
        final Data data = new Data(server.store.seed);

        // Subscriptions: [{event_name, notification_name, disabled}]. action "on" switches the
        // notification off, "off" switches it back on.
        server.route("GET", "/api/v1/notification/subscription/", request -> {
            int userId = request.user().userId;
            synchronized (data) {
                JsonArray out = new JsonArray();
                Set<String> off = data.disabledOf(userId);
                for (JsonElement e : data.list("notification_subscriptions")) {
                    JsonObject n = e.getAsJsonObject().deepCopy();
                    n.addProperty("disabled", off.contains(n.get("notification_name").getAsString()));
                    out.add(n);
                }
                return out;
            }
        });
        server.route("PUT|POST", "/api/v1/notification/subscription/", request -> {
            int userId = request.user().userId;
            String name = request.param("notification_name");
            String action = request.param("action");
            synchronized (data) {
                boolean known = false;
                for (JsonElement e : data.list("notification_subscriptions")) {
                    known |= e.getAsJsonObject().get("notification_name").getAsString().equals(name);
                }
                if (!known) {
                    throw new StubServer.Refusal(404, 404, "no such notification");
                }
                if ("on".equals(action)) {
                    data.disabledOf(userId).add(name);
                } else if ("off".equals(action)) {
                    data.disabledOf(userId).remove(name);
                } else {
                    throw new StubServer.Refusal("unknown action");
                }
                return new JsonObject();
            }
        });

        // Word-level categories: the user's {category, name}, and all as {"id": "name"}.
        server.route("GET", "/api/v1/read/category/", request -> {
            int userId = request.user().userId;
            synchronized (data) {
                return data.category(userId);
            }
        });
        server.route("GET", "/api/v1/read/category/all/", request -> {
            request.user();
            synchronized (data) {
                return data.root.has("word_categories") ? data.root.getAsJsonObject("word_categories") : new JsonObject();
            }
        });
        server.route("PUT|POST", "/api/v1/read/category/", request -> {
            int userId = request.user().userId;
            String value = request.param("category");
            synchronized (data) {
                JsonObject all = data.root.has("word_categories") ? data.root.getAsJsonObject("word_categories") : new JsonObject();
                if (value == null || !all.has(value.trim())) {
                    throw new StubServer.Refusal("没有这个等级");
                }
                data.categories.put(userId, Integer.parseInt(value.trim()));
                return data.category(userId);
            }
        });

        // Coins: the balance is what the server holds (seed users: 0).
        server.route("GET", "/api/v1/coins/useraccount/", request -> {
            int userId = request.user().userId;
            synchronized (data) {
                JsonObject a = data.account(userId).deepCopy();
                // One balance for both coin endpoints: the coins CoinsRoutes holds and spends.
                int balance = CoinsRoutes.of(request.store).balance(userId);
                a.addProperty("balance", balance);
                a.addProperty("charge_balance", balance - a.get("prize_balance").getAsInt());
                return a;
            }
        });
        // An Alipay top-up: an unpaid order and its pay parameters. Nothing here marks it paid.
        server.route("POST", "/api/v1/coins/charge/alipay/", request -> {
            int userId = request.user().userId;
            float amount;
            try {
                amount = Float.parseFloat(request.param("amount"));
            } catch (RuntimeException e) {
                throw new StubServer.Refusal("充值金额不对");
            }
            if (amount <= 0) {
                throw new StubServer.Refusal("充值金额不对");
            }
            synchronized (data) {
                String tradeNo = "T" + (data.orders.size() + 1) + "-" + userId;
                JsonObject order = new JsonObject();
                order.addProperty("out_trade_no", tradeNo);
                order.addProperty("user_id", userId);
                order.addProperty("total_fee", String.format(java.util.Locale.US, "%.2f", amount));
                order.addProperty("paid", false);
                data.orders.add(order);
                JsonObject pay = new JsonObject();
                pay.addProperty("partner", "stub-partner");
                pay.addProperty("seller", "stub-seller");
                pay.addProperty("out_trade_no", tradeNo);
                pay.addProperty("subject", "贝壳充值");
                pay.addProperty("body", "贝壳充值 " + order.get("total_fee").getAsString() + " 元");
                pay.addProperty("total_fee", order.get("total_fee").getAsString());
                pay.addProperty("notify_url", request.server.baseUrl() + "api/v1/coins/charge/alipay/notify/");
                pay.addProperty("sign_type", "RSA");
                // A fixed text stands where Alipay expects an RSA signature computed over the
                // other pay parameters, so Alipay would not accept these parameters as a signed
                // order. The partner and seller values above are likewise fixed strings rather
                // than a merchant's registered Alipay identifiers.
                pay.addProperty("sign", "unsigned stub order");
                return pay;
            }
        });

        // Recommended apps: both the older shape (identifier, title, description, image_url,
        // rate_url) and the newer one (code_name, name, slogan, icon_url, rate_url).
        server.route("GET", "/api/v1/mobile/promotion/", request -> {
            synchronized (data) {
                return data.list("promoted_apps");
            }
        });
        server.route("GET", "/api/v1/mobile/promotion/share_image/", request -> {
            request.user();
            synchronized (data) {
                return data.root.has("share_image_url") ? data.root.get("share_image_url").getAsString() : "";
            }
        });

        // Server-side shares to the user's Weibo: kept in order, newest last.
        server.route("POST", "/api/v1/sns/share/", request -> {
            int userId = request.user().userId;
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new StubServer.Refusal("分享内容不能为空");
            }
            synchronized (data) {
                JsonObject share = new JsonObject();
                share.addProperty("user_id", userId);
                share.addProperty("content", content);
                share.addProperty("image_url", request.param("image_url"));
                share.addProperty("share_url", request.param("share_url"));
                data.shares.add(share);
                return new JsonObject();
            }
        });
        server.route("POST", "/api/v1/sns/share/(checkin|listen)/(\\d+)/", request -> {
            int userId = request.user().userId;
            synchronized (data) {
                JsonObject share = new JsonObject();
                share.addProperty("user_id", userId);
                share.addProperty("kind", request.group(1));
                share.addProperty("target_id", Long.parseLong(request.group(2)));
                data.shares.add(share);
                return new JsonObject();
            }
        });

        // Account settings: each change needs the session; password and email also the password.
        server.route("PUT|POST", "/api/v1/account/password/", request -> {
            Store.User user = request.user();
            String password = request.param("password");
            String newPassword = request.param("new_password");
            if (password == null || !password.equals(user.password)) {
                throw new StubServer.Refusal("原密码不正确");
            }
            if (isEmpty(newPassword) || !newPassword.equals(request.param("new_password_again"))) {
                throw new StubServer.Refusal("两次密码输入不一致");
            }
            synchronized (request.store) {
                user.password = newPassword;
            }
            return new JsonObject();
        });
        server.route("PUT|POST", "/api/v1/account/email/", request -> {
            Store.User user = request.user();
            String password = request.param("password");
            String email = request.param("email");
            if (password == null || !password.equals(user.password)) {
                throw new StubServer.Refusal("密码不正确");
            }
            if (isEmpty(email) || !email.contains("@")) {
                throw new StubServer.Refusal("邮箱格式不对");
            }
            synchronized (request.store) {
                user.email = email.trim();
            }
            return new JsonObject();
        });
        server.route("PUT|POST", "/api/v1/account/nickname/", request -> {
            Store.User user = request.user();
            String nickname = request.param("nickname");
            if (isEmpty(nickname)) {
                throw new StubServer.Refusal("请输入新昵称");
            }
            synchronized (request.store) {
                user.nickname = nickname.trim();
            }
            return account(user);
        });
        server.route("PUT|POST", "/api/v1/account/username/", request -> {
            Store.User user = request.user();
            String username = request.param("username");
            if (isEmpty(username)) {
                throw new StubServer.Refusal("请输入新的用户名");
            }
            synchronized (request.store) {
                Store.User other = request.store.userByName(username.trim());
                if (other != null && other != user) {
                    throw new StubServer.Refusal("用户名已存在");
                }
                user.username = username.trim();
            }
            return account(user);
        });
    }

    private static JsonObject account(Store.User user) {
        JsonObject a = new JsonObject();
        a.addProperty("id", user.userId);
        a.addProperty("username", user.username);
        a.addProperty("nickname", user.nickname);
        a.addProperty("avatar", user.avatar);
        a.addProperty("is_staff", user.isStaff);
        return a;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}

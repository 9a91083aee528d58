package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.StubServer.Refusal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the backend's dictionary add-ons ("applets": collins, roots, affixes): their
 * prices, a trial or a purchase paid in coins (贝壳, through CoinsRoutes; the seed users have
 * none, so a purchase is refused), the user's applets with their buy records, and disabling or
 * enabling one. Applets and prices come from seed.json's "applets"
 * ([{"code_name", "applet", "prices": [{"id", "duration", "price", "is_trial", "is_iap", "iap_price"}]}]).
 * States: 1 trial, 2 bought, 3 disabled, 4 expired.
 */
class MarketRoutes {

    private static final long DAY = 24L * 3600 * 1000;

    /** One user's applet. */
    static class UserApplet {
        long id;
        int userId;
        String codeName;
        boolean disabled;
        long due;
        final List<Map<String, Object>> buyRecords = new ArrayList<Map<String, Object>>();
    }

    static class Market {
        final JsonObject seed;
        final List<UserApplet> userApplets = new ArrayList<UserApplet>();
        long nextId = 1;

        Market(JsonObject seed) {
            this.seed = seed;
        }

        JsonObject applet(String codeName) {
            if (seed.has("applets")) {
                for (JsonElement e : seed.getAsJsonArray("applets")) {
                    if (codeName != null && codeName.equals(e.getAsJsonObject().get("code_name").getAsString())) {
                        return e.getAsJsonObject();
                    }
                }
            }
            throw new Refusal("没有这个应用");
        }

        JsonObject price(JsonObject applet, long priceId) {
            for (JsonElement e : applet.getAsJsonArray("prices")) {
                if (e.getAsJsonObject().get("id").getAsLong() == priceId) {
                    return e.getAsJsonObject();
                }
            }
            throw new Refusal("没有这个价格");
        }

        UserApplet find(int userId, String codeName) {
            for (UserApplet a : userApplets) {
                if (a.userId == userId && a.codeName.equals(codeName)) {
                    return a;
                }
            }
            return null;
        }

        boolean bought(UserApplet a) {
            for (Map<String, Object> r : a.buyRecords) {
                if (!((JsonObject) r.get("price_policy")).get("is_trial").getAsBoolean()) {
                    return true;
                }
            }
            return false;
        }

        int state(UserApplet a, long now) {
            if (a.due < now) {
                return 4;
            }
            if (a.disabled) {
                return 3;
            }
            return bought(a) ? 2 : 1;
        }

        Map<String, Object> json(UserApplet a) {
            long now = System.currentTimeMillis();
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", a.id);
            m.put("code_name", a.codeName);
            m.put("applet", applet(a.codeName).get("applet").getAsString());
            m.put("state", state(a, now));
            m.put("due_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(a.due)));
            m.put("days_remain", a.due < now ? 0 : (int) ((a.due - now + DAY - 1) / DAY));
            m.put("buy_records", a.buyRecords);
            return m;
        }
    }

    private static final Map<Store, Market> MARKETS = new WeakHashMap<Store, Market>();

    static Market of(Store store) {
        synchronized (MARKETS) {
            Market market = MARKETS.get(store);
            if (market == null) {
                market = new Market(store.seed);
                MARKETS.put(store, market);
            }
            return market;
        }
    }

    private static Object priceJson(JsonObject p) {
        return p.deepCopy();
    }

    static void register(StubServer server) {
        final Market market = of(server.store);
        final CoinsRoutes.Coins coins = CoinsRoutes.of(server.store);

        server.route("GET", "/api/v1/market/applet/price/", request -> {
            request.user();
            List<Object> prices = new ArrayList<Object>();
            for (JsonElement e : market.applet(request.param("code")).getAsJsonArray("prices")) {
                prices.add(priceJson(e.getAsJsonObject()));
            }
            return prices;
        });

        server.route("POST", "/api/v1/market/([a-z_]+)/buy/", request -> {
            int userId = request.user().userId;
            String code = request.group(1);
            JsonObject applet = market.applet(code);
            String priceId = request.param("price_id");
            if (priceId == null) {
                throw new Refusal("缺少价格");
            }
            JsonObject price = market.price(applet, Long.parseLong(priceId));
            boolean trial = price.get("is_trial").getAsBoolean();
            synchronized (market) {
                UserApplet a = market.find(userId, code);
                if (trial && a != null) {
                    throw new Refusal("已经试用过了");
                }
                if (!trial) {
                    coins.spend(userId, price.get("price").getAsInt(), "贝壳余额不足");
                }
                long now = System.currentTimeMillis();
                if (a == null) {
                    a = new UserApplet();
                    a.id = market.nextId++;
                    a.userId = userId;
                    a.codeName = code;
                    a.due = now;
                    market.userApplets.add(a);
                }
                a.due = Math.max(a.due, now) + price.get("duration").getAsInt() * DAY;
                Map<String, Object> record = new LinkedHashMap<String, Object>();
                record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now)));
                record.put("price_policy", priceJson(price));
                a.buyRecords.add(record);
                return market.json(a);
            }
        });

        server.route("PUT|POST", "/api/v1/market/userapplet/id/(\\d+)/", request -> {
            int userId = request.user().userId;
            long id = Long.parseLong(request.group(1));
            synchronized (market) {
                for (UserApplet a : market.userApplets) {
                    if (a.id == id && a.userId == userId) {
                        a.disabled = "1".equals(request.param("disable"));
                        return market.json(a);
                    }
                }
            }
            throw new Refusal("没有这个应用");
        });

        server.route("GET", "/api/v1/market/userapplet/(\\d+)/", request -> {
            int userId = request.user().userId;
            if (userId != Integer.parseInt(request.group(1))) {
                throw new Refusal("不能查看别人的应用");
            }
            List<Object> list = new ArrayList<Object>();
            synchronized (market) {
                for (UserApplet a : market.userApplets) {
                    if (a.userId == userId) {
                        list.add(market.json(a));
                    }
                }
            }
            return list;
        });
    }
}

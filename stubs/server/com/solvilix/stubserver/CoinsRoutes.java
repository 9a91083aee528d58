package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.StubServer.Refusal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the backend's coin (贝壳) balance: GET the signed-in user's balance. Balances come
 * from seed.json's "user_coins" ([{"user_id", "balance"}]; the seed users have none, so 0), and
 * other areas spend from them (joining a paid plan). Nothing here adds coins: only test code may
 * credit them, through credit().
 */
class CoinsRoutes {

    /** The balances of one server's store. */
    static class Coins {
        private final Map<Integer, Integer> balances = new LinkedHashMap<Integer, Integer>();

        Coins(JsonObject seed) {
            if (seed.has("user_coins")) {
                for (JsonElement e : seed.getAsJsonArray("user_coins")) {
                    JsonObject o = e.getAsJsonObject();
                    balances.put(o.get("user_id").getAsInt(), o.get("balance").getAsInt());
                }
            }
        }

        synchronized int balance(int userId) {
            Integer b = balances.get(userId);
            return b == null ? 0 : b;
        }

        /** Takes amount coins, or refuses (nothing taken) when the balance is short. */
        synchronized void spend(int userId, int amount, String refusal) {
            int balance = balance(userId);
            if (amount > balance) {
                throw new Refusal(refusal);
            }
            balances.put(userId, balance - amount);
        }

        /** Adds coins; for tests only. */
        synchronized void credit(int userId, int amount) {
            balances.put(userId, balance(userId) + amount);
        }
    }

    private static final Map<Store, Coins> COINS = new WeakHashMap<Store, Coins>();

    /** The balances kept for a store (one per server). */
    static Coins of(Store store) {
        synchronized (COINS) {
            Coins coins = COINS.get(store);
            if (coins == null) {
                coins = new Coins(store.seed);
                COINS.put(store, coins);
            }
            return coins;
        }
    }

    static void register(StubServer server) {
        final Coins coins = of(server.store);

        server.route("GET", "/api/v1/coins/user/", request -> {
            Map<String, Object> account = new LinkedHashMap<String, Object>();
            account.put("balance", coins.balance(request.user().userId));
            return account;
        });
    }
}

package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.StubServer.Refusal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's study plans of each app ("read", "sentence", "listen"): the plans
 * to join (charged_only=1 lists only those that cost coins), the user's plans (running first,
 * then newest), joining a plan (one running plan at a time; its price, the deposit, is taken from
 * the user's coins, and a paid plan is refused when the balance is short) and quitting the
 * running plan (it fails). A running plan fails once a day passes without a check-in and is
 * finished when every day is checked in. Seeded from seed.json's "plans" and "user_plans"
 * (joined_days_ago counts back from the day the server started; the first valid_days days of a
 * plan are its check-ins).
 */
class PlanRoutes {

    static final int IN_PROCESS = 0;
    static final int FINISHED = 1;
    static final int FAILED = 2;

    static class Plan {
        long id;
        String app;
        int period;
        int price;
        int coins;
    }

    static class UserPlan {
        long id;
        int userId;
        String app;
        long planId;
        int joinedDaysAgo;
        int validDays;
        int status;
        /** Set when loaded or joined. */
        transient Calendar joined;
    }

    /** The plan state of one server. */
    static class Plans {
        final Map<Long, Plan> plans = new LinkedHashMap<Long, Plan>();
        final List<UserPlan> userPlans = new ArrayList<UserPlan>();
        long nextUserPlanId = 1;

        Plans(JsonObject seed) {
            if (seed.has("plans")) {
                for (JsonElement e : seed.getAsJsonArray("plans")) {
                    Plan p = StubServer.GSON.fromJson(e, Plan.class);
                    plans.put(p.id, p);
                }
            }
            if (seed.has("user_plans")) {
                for (JsonElement e : seed.getAsJsonArray("user_plans")) {
                    UserPlan u = StubServer.GSON.fromJson(e, UserPlan.class);
                    u.joined = today();
                    u.joined.add(Calendar.DAY_OF_MONTH, -u.joinedDaysAgo);
                    nextUserPlanId = Math.max(nextUserPlanId, u.id + 1);
                    userPlans.add(u);
                }
            }
        }

        /** Ends a running plan that missed a day or checked in every day. */
        void settle(UserPlan u) {
            if (u.status != IN_PROCESS) {
                return;
            }
            Plan p = plans.get(u.planId);
            int daysBeforeToday = daysBetween(u.joined, today());
            if (u.validDays >= p.period) {
                u.status = FINISHED;
            } else if (u.validDays < Math.min(daysBeforeToday, p.period)) {
                u.status = FAILED;
            }
        }

        synchronized List<Map<String, Object>> userPlans(int userId, String app) {
            List<Map<String, Object>> running = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> ended = new ArrayList<Map<String, Object>>();
            for (int i = userPlans.size() - 1; i >= 0; i--) {
                UserPlan u = userPlans.get(i);
                if (u.userId == userId && u.app.equals(app)) {
                    settle(u);
                    (u.status == IN_PROCESS ? running : ended).add(json(u));
                }
            }
            running.addAll(ended);
            return running;
        }

        synchronized UserPlan running(int userId, String app) {
            for (UserPlan u : userPlans) {
                if (u.userId == userId && u.app.equals(app)) {
                    settle(u);
                    if (u.status == IN_PROCESS) {
                        return u;
                    }
                }
            }
            return null;
        }

        Map<String, Object> json(UserPlan u) {
            Plan p = plans.get(u.planId);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            List<String> validDates = new ArrayList<String>();
            for (int i = 0; i < u.validDays; i++) {
                Calendar day = (Calendar) u.joined.clone();
                day.add(Calendar.DAY_OF_MONTH, i);
                validDates.add(format.format(day.getTime()));
            }
            Calendar expired = (Calendar) u.joined.clone();
            expired.add(Calendar.DAY_OF_MONTH, p.period - 1);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", u.id);
            m.put("plan", plan(p));
            m.put("date_joined", format.format(u.joined.getTime()));
            m.put("date_expired", format.format(expired.getTime()));
            m.put("valid_days", u.validDays);
            m.put("valid_dates", validDates);
            m.put("status", u.status);
            return m;
        }
    }

    static void register(StubServer server) {
        final Plans data = new Plans(server.store.seed);
        final CoinsRoutes.Coins coins = CoinsRoutes.of(server.store);

        server.route("GET", "/api/v1/([a-z]+)/plan/", request -> {
            String app = request.group(1);
            boolean chargedOnly = "1".equals(request.param("charged_only"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Plan p : data.plans.values()) {
                if (p.app.equals(app) && (!chargedOnly || p.price > 0)) {
                    list.add(plan(p));
                }
            }
            return list;
        });

        server.route("GET", "/api/v1/([a-z]+)/userplan/",
                request -> data.userPlans(request.user().userId, request.group(1)));

        server.route("POST", "/api/v1/([a-z]+)/userplan/", request -> {
            Store.User user = request.user();
            String app = request.group(1);
            Plan p;
            try {
                p = data.plans.get(Long.parseLong(request.param("plan_id")));
            } catch (NumberFormatException e) {
                p = null;
            }
            if (p == null || !p.app.equals(app)) {
                throw new Refusal("计划不存在");
            }
            synchronized (data) {
                if (data.running(user.userId, app) != null) {
                    throw new Refusal("你已经加入了一个计划，完成或退出后才能加入新计划");
                }
                coins.spend(user.userId, p.price, "贝壳余额不足，请先充值");
                UserPlan u = new UserPlan();
                u.id = data.nextUserPlanId++;
                u.userId = user.userId;
                u.app = app;
                u.planId = p.id;
                u.joined = today();
                u.status = IN_PROCESS;
                data.userPlans.add(u);
                return data.json(u);
            }
        });

        server.route("PUT", "/api/v1/([a-z]+)/userplan/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                UserPlan u = data.running(user.userId, request.group(1));
                if (u == null) {
                    throw new Refusal("没有进行中的计划");
                }
                u.status = FAILED;
                return data.json(u);
            }
        });
    }

    static Map<String, Object> plan(Plan p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", p.id);
        m.put("period", p.period);
        m.put("price", p.price);
        m.put("coins", p.coins);
        return m;
    }

    static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static int daysBetween(Calendar from, Calendar to) {
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000.0);
    }
}

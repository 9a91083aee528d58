package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the backend's time machine (时光机, biz.checkin.timemachine): a user who has
 * checked in `days` (21) days running may go back to the latest day they missed and check it in,
 * after finishing today's learning tasks. The check-ins are the ones CommunityCheckinRoutes keeps
 * (CommunityRoutes' "checkins" list) and the tasks its "checkin_tasks"; a run of days counts only
 * after the machine's last use (the energy is spent), kept in "timemachine_uses"
 * ({user_id, date}); an opened trip is kept in "timemachine_trips" ({id, user_id, date, used}).
 * No coins are involved.
 *
 * - GET /api/v1/checkin/timemachine/?days=N   the energy: {num_left, can_open}; refused (status 1)
 *   until today is checked in
 * - POST /api/v1/checkin/timemachine/?days=N  opens a trip to the latest missed day: {id,
 *   time_machine_date, bdc, speak, listen, read} (each {num_today, num_left}: today's tasks)
 * - PUT /api/v1/checkin/timemachine/{id}/     checks that day in once today's tasks are done
 * - GET /api/v1/checkin/share/{channel}/{id}/  records that the user shared one of their check-ins
 *   (QqShare after a Qzone share, SnsService), kept in "checkin_shares" ({user_id, checkin_id, channel})
 */
class BizCheckinRoutes {

    static final int DEFAULT_DAYS = 21;

    static void register(StubServer server) {
        final CommunityRoutes.Data data = CommunityRoutes.of(server.store);
        registerShares(server, data);

        server.route("GET", "/api/v1/checkin/timemachine/", request -> {
            int userId = request.user().userId;
            int days = days(request);
            synchronized (data) {
                return state(data, userId, days);
            }
        });
        server.route("POST", "/api/v1/checkin/timemachine/", request -> {
            int userId = request.user().userId;
            int days = days(request);
            synchronized (data) {
                JsonObject state = state(data, userId, days);
                if (!state.get("can_open").getAsBoolean()) {
                    throw new StubServer.Refusal("时光机能量不足，还不能开启");
                }
                JsonObject trip = new JsonObject();
                trip.addProperty("id", nextId(data.list("timemachine_trips")));
                trip.addProperty("user_id", userId);
                trip.addProperty("date", missedDay(data, userId, days));
                trip.addProperty("used", false);
                data.list("timemachine_trips").add(trip);
                return taskList(data, trip);
            }
        });
        server.route("PUT|POST", "/api/v1/checkin/timemachine/(\\d+)/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject trip = data.byId("timemachine_trips", Long.parseLong(request.group(1)));
                if (trip.get("user_id").getAsInt() != user.userId) {
                    throw new StubServer.Refusal(404, 404, "not found");
                }
                if (trip.get("used").getAsBoolean()) {
                    throw new StubServer.Refusal("这次时光之旅已经补过卡了");
                }
                String date = trip.get("date").getAsString();
                if (CommunityCheckinRoutes.checkinOn(data, user.userId, date) != null) {
                    throw new StubServer.Refusal("这一天已经打过卡了");
                }
                if (!CommunityCheckinRoutes.finished(CommunityCheckinRoutes.tasks(data, user.userId, 0))) {
                    throw new StubServer.Refusal("任务还没有完成，不能补打卡");
                }
                JsonObject c = CommunityCheckinRoutes.add(data, user.userId, date, "", true);
                trip.addProperty("used", true);
                JsonObject use = new JsonObject();
                use.addProperty("user_id", user.userId);
                use.addProperty("date", CommunityCheckinRoutes.today());
                data.list("timemachine_uses").add(use);

                String url = CommunityCheckinRoutes.shareUrl(c);
                String text = "我用时光机回到了" + date + "，补上了那天的打卡";
                JsonObject out = new JsonObject();
                out.addProperty("id", c.get("id").getAsLong());
                out.addProperty("share_url", url);
                out.addProperty("share_image", "");
                out.addProperty("user_note", c.get("note").getAsString());
                JsonObject shareUrls = new JsonObject();
                shareUrls.addProperty("wechat", url);
                shareUrls.addProperty("weibo", url);
                shareUrls.addProperty("qzone", url);
                shareUrls.addProperty("solvilix", url);
                out.add("share_urls", shareUrls);
                JsonObject msgs = new JsonObject();
                for (String channel : new String[] {"qzone", "wechat", "weibo"}) {
                    JsonArray a = new JsonArray();
                    a.add(text);
                    msgs.add(channel, a);
                }
                out.add("msgs", msgs);
                return out;
            }
        });
    }

    /** Records a share of one of the user's check-ins to a channel ("qq", "weixin", ...). */
    private static void registerShares(StubServer server, final CommunityRoutes.Data data) {
        server.route("GET|POST", "/api/v1/checkin/share/([a-z]+)/(\\d+)/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject c = data.byId("checkins", Long.parseLong(request.group(2)));
                if (c.get("user_id").getAsInt() != user.userId) {
                    throw new StubServer.Refusal("只能分享自己的打卡");
                }
                JsonObject share = new JsonObject();
                share.addProperty("user_id", user.userId);
                share.addProperty("checkin_id", c.get("id").getAsLong());
                share.addProperty("channel", request.group(1));
                data.list("checkin_shares").add(share);
                return new JsonObject();
            }
        });
    }

    private static int days(StubServer.Request request) {
        String days = request.param("days");
        return days != null ? Integer.parseInt(days) : DEFAULT_DAYS;
    }

    /**
     * Refused until today is checked in. Energy: the run of checked-in days ending today, counted
     * only after the machine's last use; full at `days`. It opens when full and a day was missed.
     */
    private static JsonObject state(CommunityRoutes.Data data, int userId, int days) {
        if (CommunityCheckinRoutes.checkinOn(data, userId, CommunityCheckinRoutes.today()) == null) {
            throw new StubServer.Refusal("完成今天的打卡就可以开启时光机了");
        }
        String lastUse = lastUse(data, userId);
        int run = 0;
        while (run < days) {
            String date = CommunityCheckinRoutes.daysAgo(run);
            if (CommunityCheckinRoutes.checkinOn(data, userId, date) == null
                    || (lastUse != null && date.compareTo(lastUse) < 0)) {
                break;
            }
            run++;
        }
        int numLeft = days - run;
        JsonObject out = new JsonObject();
        out.addProperty("num_left", numLeft);
        out.addProperty("can_open", numLeft == 0 && missedDay(data, userId, days) != null);
        return out;
    }

    /** The latest day without a check-in since the user's first check-in, or null. */
    private static String missedDay(CommunityRoutes.Data data, int userId, int days) {
        String first = null;
        for (JsonObject c : data.ofUser("checkins", userId)) {
            String date = c.get("date").getAsString();
            if (first == null || date.compareTo(first) < 0) {
                first = date;
            }
        }
        if (first == null) {
            return null;
        }
        for (int d = 1; d <= 366; d++) {
            String date = CommunityCheckinRoutes.daysAgo(d);
            if (date.compareTo(first) < 0) {
                return null;
            }
            if (CommunityCheckinRoutes.checkinOn(data, userId, date) == null) {
                return date;
            }
        }
        return null;
    }

    private static String lastUse(CommunityRoutes.Data data, int userId) {
        String last = null;
        for (JsonObject u : data.ofUser("timemachine_uses", userId)) {
            String date = u.get("date").getAsString();
            if (last == null || date.compareTo(last) > 0) {
                last = date;
            }
        }
        return last;
    }

    /** The trip's tasks: today's learning tasks by name (a kind the user has none of counts 0). */
    private static JsonObject taskList(CommunityRoutes.Data data, JsonObject trip) {
        JsonArray today = CommunityCheckinRoutes.tasks(data, trip.get("user_id").getAsInt(), 0);
        JsonObject out = new JsonObject();
        out.add("id", trip.get("id"));
        out.add("time_machine_date", trip.get("date"));
        for (String name : new String[] {"bdc", "speak", "listen", "read"}) {
            JsonObject task = new JsonObject();
            task.addProperty("num_today", 0);
            task.addProperty("num_left", 0);
            for (JsonElement e : today) {
                JsonObject t = e.getAsJsonObject();
                if (name.equals(t.get("name").getAsString()) && t.has("meta")) {
                    JsonObject meta = t.getAsJsonObject("meta");
                    task.add("num_today", meta.get("num_today"));
                    task.add("num_left", meta.get("num_left"));
                }
            }
            out.add(name, task);
        }
        return out;
    }

    private static long nextId(JsonArray list) {
        long max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }
}

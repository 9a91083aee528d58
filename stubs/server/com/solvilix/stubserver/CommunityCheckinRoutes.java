package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the backend's check-in endpoints used by the community check-in screens: today's
 * state and checking in, making up a missed day (paid in coins), one check-in's details, its diary,
 * likes ("favors") and comments, and a user's check-in lists (all, liked by others, commented on).
 * The check-ins themselves are CommunityRoutes' "checkins" list (oldest first), which the calendar
 * routes there read too. Seeded from seed.json's "community" section: "checkin_tasks" (a user's
 * learning tasks of a day, {user_id, days_ago, tasks: [{name, finished, meta}]}; a day is finished
 * when all its tasks are), "checkin_favors" ({checkin_id, user_id, date}) and "checkin_comments"
 * ({id, checkin_id, user_id, comment, date, recipient_id}).
 */
class CommunityCheckinRoutes {

    /** What making up a missed day costs, in coins (贝壳). */
    static final int MAKEUP_COST = 10;
    /** How many days back a missed day can still be made up. */
    static final int MAKEUP_DAYS = 7;

    static void register(StubServer server) {
        final CommunityRoutes.Data data = CommunityRoutes.of(server.store);

        // Today's state: checked, finished (all of today's tasks done), tasks, days so far.
        server.route("GET", "/api/v1/checkin/", request -> {
            int userId = request.user().userId;
            synchronized (data) {
                return state(data, userId, today());
            }
        });
        server.route("POST", "/api/v1/checkin/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                String today = today();
                if (checkinOn(data, user.userId, today) != null) {
                    throw new StubServer.Refusal("今天已经打过卡了");
                }
                if (!finished(tasks(data, user.userId, 0))) {
                    throw new StubServer.Refusal("今天的学习任务还没有完成，不能打卡");
                }
                add(data, user.userId, today, request.param("note"), false);
                return state(data, user.userId, today);
            }
        });

        // Make-up: the last MAKEUP_DAYS days by date, and making one of them up for MAKEUP_COST coins.
        server.route("GET", "/api/v1/checkin/makeup/", request -> {
            int userId = request.user().userId;
            synchronized (data) {
                JsonObject out = new JsonObject();
                for (int daysAgo = MAKEUP_DAYS; daysAgo >= 1; daysAgo--) {
                    String date = daysAgo(daysAgo);
                    JsonArray tasks = tasks(data, userId, daysAgo);
                    JsonObject day = new JsonObject();
                    day.addProperty("checked", checkinOn(data, userId, date) != null);
                    day.addProperty("finished", finished(tasks));
                    day.add("tasks", tasks);
                    day.addProperty("num_checkin_days", countUpTo(data, userId, date) + 1);
                    out.add(date, day);
                }
                return out;
            }
        });
        server.route("POST", "/api/v1/checkin/makeup/", request -> {
            Store.User user = request.user();
            String date = request.param("date");
            synchronized (data) {
                int daysAgo = -1;
                for (int d = 1; d <= MAKEUP_DAYS; d++) {
                    if (daysAgo(d).equals(date)) {
                        daysAgo = d;
                    }
                }
                if (daysAgo < 0) {
                    throw new StubServer.Refusal("只能补打最近" + MAKEUP_DAYS + "天内的卡");
                }
                if (checkinOn(data, user.userId, date) != null) {
                    throw new StubServer.Refusal("这一天已经打过卡了");
                }
                if (!finished(tasks(data, user.userId, daysAgo))) {
                    throw new StubServer.Refusal("这一天的学习任务没有完成，不能补打卡");
                }
                CoinsRoutes.of(request.store).spend(user.userId, MAKEUP_COST,
                        "贝壳不足，补打卡需要" + MAKEUP_COST + "贝壳");
                JsonObject c = add(data, user.userId, date, request.param("note"), true);
                JsonObject out = new JsonObject();
                out.addProperty("id", c.get("id").getAsLong());
                out.addProperty("share_url", shareUrl(c));
                return out;
            }
        });

        // One check-in: /checkin/{user_id}/{checkin_id}/.
        server.route("GET", "/api/v1/checkin/(\\d+)/(\\d+)/", request -> {
            Store.User viewer = request.userOrNull();
            synchronized (data) {
                JsonObject c = data.byId("checkins", Long.parseLong(request.group(2)));
                if (c.get("user_id").getAsInt() != Integer.parseInt(request.group(1))) {
                    throw new StubServer.Refusal(404, 404, "no such check-in");
                }
                return detail(request.store, data, c, viewer);
            }
        });

        // The owner's diary of a check-in.
        server.route("PUT|POST", "/api/v1/checkin/(\\d+)/diary/", request -> {
            Store.User user = request.user();
            String diary = request.param("diary");
            if (diary == null || diary.trim().isEmpty()) {
                throw new StubServer.Refusal("日记不能为空");
            }
            synchronized (data) {
                JsonObject c = data.byId("checkins", Long.parseLong(request.group(1)));
                if (c.get("user_id").getAsInt() != user.userId) {
                    throw new StubServer.Refusal("只能编辑自己的打卡日记");
                }
                c.addProperty("note", diary);
                return new JsonObject();
            }
        });

        // Likes: a page of them (newest first), and liking (once per user).
        server.route("GET", "/api/v1/checkin/(\\d+)/favor/", request -> {
            synchronized (data) {
                long checkinId = data.byId("checkins", Long.parseLong(request.group(1))).get("id").getAsLong();
                List<JsonObject> favors = new ArrayList<JsonObject>();
                for (JsonObject f : of(data, "checkin_favors", checkinId)) {
                    JsonObject out = new JsonObject();
                    out.add("user", author(request.store, f.get("user_id").getAsInt()));
                    out.add("date", f.get("date"));
                    favors.add(out);
                }
                Collections.reverse(favors);
                JsonObject page = new JsonObject();
                page.addProperty("total", favors.size());
                page.add("favors", StubServer.GSON.toJsonTree(page(favors, request)));
                return page;
            }
        });
        server.route("POST", "/api/v1/checkin/(\\d+)/favor/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                long checkinId = data.byId("checkins", Long.parseLong(request.group(1))).get("id").getAsLong();
                for (JsonObject f : of(data, "checkin_favors", checkinId)) {
                    if (f.get("user_id").getAsInt() == user.userId) {
                        throw new StubServer.Refusal("你已经喜欢过这次打卡了");
                    }
                }
                JsonObject f = new JsonObject();
                f.addProperty("checkin_id", checkinId);
                f.addProperty("user_id", user.userId);
                f.addProperty("date", now());
                data.list("checkin_favors").add(f);
                JsonObject out = new JsonObject();
                out.add("user", author(request.store, user.userId));
                out.add("date", f.get("date"));
                return out;
            }
        });

        // Comments: a page of them (newest first), and commenting (to_user_id: the user replied to).
        server.route("GET", "/api/v1/checkin/(\\d+)/comment/", request -> {
            synchronized (data) {
                JsonObject c = data.byId("checkins", Long.parseLong(request.group(1)));
                List<JsonObject> comments = new ArrayList<JsonObject>();
                for (JsonObject o : of(data, "checkin_comments", c.get("id").getAsLong())) {
                    comments.add(comment(request.store, o, c));
                }
                Collections.reverse(comments);
                JsonObject page = new JsonObject();
                page.addProperty("total", comments.size());
                page.add("comments", StubServer.GSON.toJsonTree(page(comments, request)));
                return page;
            }
        });
        server.route("POST", "/api/v1/checkin/(\\d+)/comment/", request -> {
            Store.User user = request.user();
            String text = request.param("comment");
            if (text == null || text.trim().isEmpty()) {
                throw new StubServer.Refusal("评论内容不能为空");
            }
            synchronized (data) {
                JsonObject c = data.byId("checkins", Long.parseLong(request.group(1)));
                JsonObject o = new JsonObject();
                o.addProperty("id", nextId(data, "checkin_comments"));
                o.addProperty("checkin_id", c.get("id").getAsLong());
                o.addProperty("user_id", user.userId);
                o.addProperty("comment", text.trim());
                o.addProperty("date", now());
                String to = request.param("to_user_id");
                if (to != null && Integer.parseInt(to) > 0) {
                    if (request.store.user(Integer.parseInt(to)) == null) {
                        throw new StubServer.Refusal("回复的用户不存在");
                    }
                    o.addProperty("recipient_id", Integer.parseInt(to));
                }
                data.list("checkin_comments").add(o);
                return comment(request.store, o, c);
            }
        });

        // A user's check-ins liked by others, and those commented on (newest first, paged).
        server.route("GET", "/api/v1/checkin/user/(\\d+)/favored/", request -> {
            synchronized (data) {
                return checkinPage(data, request, Integer.parseInt(request.group(1)), "checkin_favors");
            }
        });
        server.route("GET", "/api/v1/checkin/user/(\\d+)/commented/", request -> {
            synchronized (data) {
                return checkinPage(data, request, Integer.parseInt(request.group(1)), "checkin_comments");
            }
        });
    }

    /**
     * A page ("page" from 1, CommunityRoutes.IPP a page) of the user's check-ins as details, newest
     * first; with withList, only those that have a record in that list (favors or comments).
     */
    static List<JsonObject> checkinPage(CommunityRoutes.Data data, StubServer.Request request, int userId,
            String withList) {
        List<JsonObject> all = data.ofUser("checkins", userId);
        Collections.reverse(all);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : all) {
            if (withList == null || !of(data, withList, c.get("id").getAsLong()).isEmpty()) {
                out.add(c);
            }
        }
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (JsonObject c : page(out, request)) {
            page.add(detail(request.store, data, c, request.userOrNull()));
        }
        return page;
    }

    /** Today's (or a day's) check-in state of a user, as the check-in screen reads it. */
    private static JsonObject state(CommunityRoutes.Data data, int userId, String date) {
        JsonArray tasks = tasks(data, userId, 0);
        JsonObject c = checkinOn(data, userId, date);
        JsonObject out = new JsonObject();
        out.addProperty("checked", c != null);
        out.addProperty("finished", finished(tasks));
        out.addProperty("id", c != null ? c.get("id").getAsLong() : 0);
        out.addProperty("num_checkin_days", data.ofUser("checkins", userId).size());
        out.addProperty("share_url", c != null ? shareUrl(c) : "");
        out.addProperty("user_note", c != null && c.has("note") ? c.get("note").getAsString() : "");
        out.add("tasks", tasks);
        return out;
    }

    /** A check-in as its detail screen and the lists read it (CheckinList). */
    private static JsonObject detail(Store store, CommunityRoutes.Data data, JsonObject c, Store.User viewer) {
        long id = c.get("id").getAsLong();
        int userId = c.get("user_id").getAsInt();
        String date = c.get("date").getAsString();
        List<JsonObject> favors = of(data, "checkin_favors", id);
        boolean favored = false;
        for (JsonObject f : favors) {
            favored |= viewer != null && f.get("user_id").getAsInt() == viewer.userId;
        }
        JsonObject stats = new JsonObject();
        for (String name : new String[]{"bdc", "listen", "read", "sentence"}) {
            JsonObject s = new JsonObject();
            s.addProperty("num_today", 0);
            s.addProperty("used_time", 0);
            stats.add(name, s);
        }
        StringBuilder info = new StringBuilder();
        for (JsonElement e : tasks(data, userId, daysBefore(date))) {
            JsonObject t = e.getAsJsonObject();
            JsonObject meta = t.getAsJsonObject("meta");
            if (stats.has(t.get("name").getAsString()) && meta != null) {
                JsonObject s = stats.getAsJsonObject(t.get("name").getAsString());
                int done = meta.get("num_today").getAsInt() - meta.get("num_left").getAsInt();
                s.addProperty("num_today", done);
                s.addProperty("used_time", meta.has("used_time") ? meta.get("used_time").getAsInt() : 0);
                if (done > 0) {
                    info.append(info.length() > 0 ? "，" : "").append(t.get("name").getAsString()).append(' ').append(done);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("user", author(store, userId));
        out.addProperty("id", id);
        out.addProperty("is_favored", favored);
        out.addProperty("favorite_num", favors.size());
        out.addProperty("comment_num", of(data, "checkin_comments", id).size());
        out.addProperty("info", info.toString());
        out.addProperty("note", c.has("note") ? c.get("note").getAsString() : "");
        out.addProperty("share_url", shareUrl(c));
        out.addProperty("checkin_date", date);
        out.addProperty("checkin_time", c.has("time") ? c.get("time").getAsString() : date + "T08:00:00");
        out.addProperty("num_checkin_days", countUpTo(data, userId, date));
        out.addProperty("is_checkin_makeup", c.has("makeup") && c.get("makeup").getAsBoolean());
        out.add("stats", stats);
        return out;
    }

    private static JsonObject comment(Store store, JsonObject o, JsonObject checkin) {
        JsonObject out = new JsonObject();
        out.add("id", o.get("id"));
        out.add("comment", o.get("comment"));
        out.add("date", o.get("date"));
        out.add("user", author(store, o.get("user_id").getAsInt()));
        // A plain comment goes to the check-in's owner.
        out.add("recipient", author(store, o.has("recipient_id") ? o.get("recipient_id").getAsInt() : checkin.get("user_id").getAsInt()));
        out.addProperty("checkin_user_id", checkin.get("user_id").getAsInt());
        return out;
    }

    /** Adds a check-in, keeping the list ordered by date (the calendar counts days in that order). */
    static JsonObject add(CommunityRoutes.Data data, int userId, String date, String note, boolean makeup) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(data, "checkins"));
        c.addProperty("user_id", userId);
        c.addProperty("date", date);
        c.addProperty("note", note == null ? "" : note);
        c.addProperty("time", now());
        if (makeup) {
            c.addProperty("makeup", true);
        }
        JsonArray list = data.list("checkins");
        JsonArray sorted = new JsonArray();
        boolean added = false;
        for (JsonElement e : list) {
            if (!added && e.getAsJsonObject().get("date").getAsString().compareTo(date) > 0) {
                sorted.add(c);
                added = true;
            }
            sorted.add(e);
        }
        if (!added) {
            sorted.add(c);
        }
        while (list.size() > 0) {
            list.remove(0);
        }
        list.addAll(sorted);
        return c;
    }

    /** The user's tasks of the day daysAgo days back; a day without a record has one unfinished reading task. */
    static JsonArray tasks(CommunityRoutes.Data data, int userId, int daysAgo) {
        for (JsonObject t : data.ofUser("checkin_tasks", userId)) {
            if (t.get("days_ago").getAsInt() == daysAgo) {
                return t.getAsJsonArray("tasks").deepCopy();
            }
        }
        JsonArray tasks = new JsonArray();
        JsonObject task = new JsonObject();
        task.addProperty("name", "read");
        task.addProperty("finished", false);
        task.addProperty("is_in_plan", 1);
        JsonObject meta = new JsonObject();
        meta.addProperty("num_today", 1);
        meta.addProperty("num_left", 1);
        meta.addProperty("used_time", 0);
        task.add("meta", meta);
        tasks.add(task);
        return tasks;
    }

    /** A chapter finished today counts in today's reading task (a day without a record gets its default first). */
    static void chapterRead(Store store, int userId) {
        CommunityRoutes.Data data = CommunityRoutes.of(store);
        synchronized (data) {
            JsonObject day = null;
            for (JsonObject t : data.ofUser("checkin_tasks", userId)) {
                if (t.get("days_ago").getAsInt() == 0) {
                    day = t;
                }
            }
            if (day == null) {
                day = new JsonObject();
                day.addProperty("user_id", userId);
                day.addProperty("days_ago", 0);
                day.add("tasks", tasks(data, userId, 0));
                data.list("checkin_tasks").add(day);
            }
            for (JsonElement e : day.getAsJsonArray("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if ("read".equals(task.get("name").getAsString())) {
                    JsonObject meta = task.getAsJsonObject("meta");
                    int left = Math.max(0, meta.get("num_left").getAsInt() - 1);
                    meta.addProperty("num_left", left);
                    task.addProperty("finished", left == 0);
                }
            }
        }
    }

    static boolean finished(JsonArray tasks) {
        for (JsonElement e : tasks) {
            if (!e.getAsJsonObject().get("finished").getAsBoolean()) {
                return false;
            }
        }
        return true;
    }

    static JsonObject checkinOn(CommunityRoutes.Data data, int userId, String date) {
        for (JsonObject c : data.ofUser("checkins", userId)) {
            if (c.get("date").getAsString().equals(date)) {
                return c;
            }
        }
        return null;
    }

    /** How many days the user has checked in up to and including date. */
    private static int countUpTo(CommunityRoutes.Data data, int userId, String date) {
        int n = 0;
        for (JsonObject c : data.ofUser("checkins", userId)) {
            if (c.get("date").getAsString().compareTo(date) <= 0) {
                n++;
            }
        }
        return n;
    }

    /** The records of a list that belong to a check-in, in list order. */
    private static List<JsonObject> of(CommunityRoutes.Data data, String list, long checkinId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : data.list(list)) {
            if (e.getAsJsonObject().get("checkin_id").getAsLong() == checkinId) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static long nextId(CommunityRoutes.Data data, String list) {
        long max = 0;
        for (JsonElement e : data.list(list)) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    static String shareUrl(JsonObject c) {
        return "https://www.app.example/checkin/share/" + c.get("user_id").getAsInt() + "/" + c.get("id").getAsLong() + "/";
    }

    private static JsonObject author(Store store, int userId) {
        Store.User u = store.user(userId);
        JsonObject a = new JsonObject();
        a.addProperty("id", userId);
        a.addProperty("username", u != null ? u.username : "");
        a.addProperty("nickname", u != null ? u.nickname : "");
        a.addProperty("avatar", u != null ? u.avatar : "");
        return a;
    }

    private static List<JsonObject> page(List<JsonObject> all, StubServer.Request request) {
        int page = request.param("page") != null ? Math.max(1, Integer.parseInt(request.param("page"))) : 1;
        int ipp = request.param("ipp") != null ? Integer.parseInt(request.param("ipp")) : CommunityRoutes.IPP;
        int from = Math.min(all.size(), (page - 1) * ipp);
        return new ArrayList<JsonObject>(all.subList(from, Math.min(all.size(), from + ipp)));
    }

    static String today() {
        return daysAgo(0);
    }

    static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** How many days before today a yyyy-MM-dd date is (-1 when unparsable). */
    private static int daysBefore(String date) {
        for (int d = 0; d <= 366; d++) {
            if (daysAgo(d).equals(date)) {
                return d;
            }
        }
        return -1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}

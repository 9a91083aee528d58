package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the backend's community endpoints (the home screen's community tab and the screens
 * it opens): the user's pending notifications (also read by the notification service), forums
 * and their threads and posts, the choiceness (footprint) articles, badges, points, team
 * membership and team notices, and check-in days. Seeded from seed.json's "community" section;
 * records that name a user_id belong to that user. Writes (ignoring a notification, claiming a
 * badge, liking an article, posting a thread) change the in-memory copy.
 */
class CommunityRoutes {

    static final int IPP = 10;

    /** The community records of one server. */
    static class Data {
        final JsonObject root;

        Data(JsonObject seed) {
            root = seed.has("community") ? seed.getAsJsonObject("community").deepCopy() : new JsonObject();
        }

        JsonArray list(String name) {
            if (!root.has(name)) {
                root.add(name, new JsonArray());
            }
            return root.getAsJsonArray(name);
        }

        /** The records of a list that belong to the user. */
        List<JsonObject> ofUser(String name, int userId) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonElement e : list(name)) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("user_id").getAsInt() == userId) {
                    out.add(o);
                }
            }
            return out;
        }

        JsonObject byId(String name, long id) {
            for (JsonElement e : list(name)) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    return e.getAsJsonObject();
                }
            }
            throw new StubServer.Refusal(404, 404, "not found");
        }
    }

    private static final java.util.Map<Store, Data> DATA = new java.util.WeakHashMap<Store, Data>();

    /** The community records of a store (one per server), shared with the check-in and group routes. */
    static Data of(Store store) {
        synchronized (DATA) {
            Data data = DATA.get(store);
            if (data == null) {
                data = new Data(store.seed);
                DATA.put(store, data);
            }
            return data;
        }
    }

    static void register(StubServer server) {
        final Data data = of(server.store);

        // Notifications: {id, notification_name, content, check_url, ...}; ignoring removes one.
        server.route("GET", "/api/v1/notification/", request -> {
            synchronized (data) {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonObject n : data.ofUser("notifications", request.user().userId)) {
                    out.add(strip(n, "user_id"));
                }
                return out;
            }
        });
        server.route("PUT|POST", "/api/v1/notification/(\\d+)/ignore/", request -> {
            synchronized (data) {
                int userId = request.user().userId;
                long id = Long.parseLong(request.group(1));
                JsonArray list = data.list("notifications");
                for (int i = 0; i < list.size(); i++) {
                    JsonObject n = list.get(i).getAsJsonObject();
                    if (n.get("id").getAsLong() == id && n.get("user_id").getAsInt() == userId) {
                        list.remove(i);
                        return new JsonObject();
                    }
                }
                throw new StubServer.Refusal(404, 404, "no such notification");
            }
        });

        // Forums and threads.
        server.route("GET", "/api/v1/forum/", request -> data.list("forums"));
        server.route("GET", "/api/v1/forum/thread/", request -> {
            synchronized (data) {
                return threadPage(data, -1, request);
            }
        });
        server.route("GET", "/api/v1/forum/(\\d+)/thread/", request -> {
            synchronized (data) {
                data.byId("forums", Long.parseLong(request.group(1)));
                return threadPage(data, Long.parseLong(request.group(1)), request);
            }
        });
        server.route("POST", "/api/v1/forum/(\\d+)/thread/", request -> {
            Store.User user = request.user();
            String title = request.param("title");
            String body = request.param("body");
            if (title == null || title.trim().isEmpty() || body == null || body.trim().isEmpty()) {
                throw new StubServer.Refusal("标题和内容不能为空");
            }
            synchronized (data) {
                JsonObject forum = data.byId("forums", Long.parseLong(request.group(1)));
                String now = now();
                JsonObject thread = new JsonObject();
                thread.addProperty("id", request.store.nextId("forum_thread"));
                thread.addProperty("title", title);
                thread.add("author", author(user));
                thread.addProperty("author_id", user.userId);
                thread.add("forum", forum);
                thread.addProperty("posts", 1);
                thread.addProperty("views", 0);
                thread.addProperty("num_authors", 1);
                thread.addProperty("topic_post_time", now);
                thread.addProperty("latest_post_time", now);
                thread.addProperty("is_new", true);
                thread.addProperty("share_url", "");
                data.list("threads").add(thread);
                JsonObject post = new JsonObject();
                post.addProperty("id", request.store.nextId("forum_post"));
                post.addProperty("thread_id", thread.get("id").getAsLong());
                post.addProperty("body", body);
                post.addProperty("time", now);
                post.add("author", author(user));
                data.list("posts").add(post);
                return thread;
            }
        });
        server.route("GET", "/api/v1/forum/thread/(\\d+)/post/", request -> {
            synchronized (data) {
                JsonObject thread = data.byId("threads", Long.parseLong(request.group(1))).deepCopy();
                // the thread's web address, which the thread screen shares and copies
                if (thread.get("share_url").getAsString().isEmpty()) {
                    thread.addProperty("share_url", request.server.baseUrl() + "forum/thread/" + thread.get("id").getAsLong() + "/");
                }
                List<JsonObject> posts = new ArrayList<JsonObject>();
                for (JsonElement e : data.list("posts")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("thread_id").getAsLong() == thread.get("id").getAsLong()) {
                        JsonObject out = strip(p, "thread_id");
                        out.add("thread", thread);
                        posts.add(out);
                    }
                }
                if (request.param("reverse") != null) {
                    java.util.Collections.reverse(posts);
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", posts.size());
                page.add("posts", StubServer.GSON.toJsonTree(page(posts, request)));
                return page;
            }
        });

        // Choiceness (footprint) articles, newest first.
        server.route("GET", "/api/v1/footprint/", request -> {
            synchronized (data) {
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (JsonElement e : data.list("footprint_articles")) {
                    all.add(e.getAsJsonObject());
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", all.size());
                page.addProperty("ipp", IPP);
                page.add("articles", StubServer.GSON.toJsonTree(page(all, request)));
                return page;
            }
        });
        server.route("GET", "/api/v1/footprint/collection/latest/", request -> {
            synchronized (data) {
                JsonArray list = data.list("footprint_articles");
                if (list.size() == 0) {
                    throw new StubServer.Refusal(404, 404, "no article");
                }
                return list.get(0);
            }
        });
        server.route("GET", "/api/v1/footprint/+(\\d+)/", request -> {
            synchronized (data) {
                return data.byId("footprint_articles", Long.parseLong(request.group(1)));
            }
        });
        server.route("POST", "/api/v1/footprint/+(\\d+)/favor/", request -> {
            request.user();
            synchronized (data) {
                JsonObject a = data.byId("footprint_articles", Long.parseLong(request.group(1)));
                if (!a.get("favored").getAsBoolean()) {
                    a.addProperty("favored", true);
                    a.addProperty("num_favor", a.get("num_favor").getAsInt() + 1);
                }
                return a;
            }
        });

        // Badges: received ones, unclaimed ones (claiming moves one over), and points.
        server.route("GET", "/api/v1/badger/award/", request -> {
            int userId = request.param("u") != null ? Integer.parseInt(request.param("u")) : request.user().userId;
            synchronized (data) {
                return badges(data, userId, true);
            }
        });
        server.route("GET", "/api/v1/badger/deferredaward/", request -> {
            synchronized (data) {
                return badges(data, request.user().userId, false);
            }
        });
        server.route("PUT|POST", "/api/v1/badger/deferredaward/(\\d+)/", request -> {
            int userId = request.user().userId;
            synchronized (data) {
                for (JsonObject b : data.ofUser("badges", userId)) {
                    if (b.get("id").getAsLong() == Long.parseLong(request.group(1))) {
                        if (b.get("received").getAsBoolean()) {
                            throw new StubServer.Refusal("勋章已领取");
                        }
                        b.addProperty("received", true);
                        return strip(b, "user_id");
                    }
                }
                throw new StubServer.Refusal(404, 404, "no such badge");
            }
        });
        server.route("GET", "/api/v1/points/", request -> {
            int userId = request.param("u") != null ? Integer.parseInt(request.param("u")) : request.user().userId;
            synchronized (data) {
                for (JsonObject p : data.ofUser("points", userId)) {
                    return strip(p, "user_id");
                }
                JsonObject p = new JsonObject();
                p.addProperty("points", "0");
                JsonObject levels = new JsonObject();
                levels.addProperty("sun", "0");
                levels.addProperty("moon", "0");
                levels.addProperty("star", "0");
                p.add("levels", levels);
                return p;
            }
        });

        // Teams: a user's membership (404 without one), one team, and pending team notices.
        server.route("GET", "/api/v1/team/member/", request -> {
            int userId = request.param("u") != null ? Integer.parseInt(request.param("u")) : request.user().userId;
            synchronized (data) {
                for (JsonObject m : data.ofUser("team_members", userId)) {
                    JsonObject out = strip(m, "user_id");
                    JsonObject team = data.byId("teams", m.get("team_id").getAsLong());
                    out.add("team", team);
                    Store.User u = request.store.user(userId);
                    if (u != null) {
                        out.add("user", author(u));
                    }
                    return out;
                }
                throw new StubServer.Refusal(404, 404, "no team");
            }
        });
        server.route("GET", "/api/v1/team/(\\d+)/", request -> {
            synchronized (data) {
                return data.byId("teams", Long.parseLong(request.group(1)));
            }
        });
        server.route("GET", "/api/v1/team/notification/", request -> {
            synchronized (data) {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonObject n : data.ofUser("team_notices", request.user().userId)) {
                    out.add(strip(n, "user_id"));
                }
                return out;
            }
        });

        // Check-in days: the total, and one month's dates ("yyyy-MM-dd" -> {id, num_checkin_days}).
        server.route("GET", "/api/v1/checkin/user/(\\d+)/days/", request -> {
            int userId = Integer.parseInt(request.group(1));
            synchronized (data) {
                JsonArray out = new JsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("num_checkin_days", data.ofUser("checkins", userId).size());
                out.add(o);
                return out;
            }
        });
        server.route("GET", "/api/v1/checkin/user/(\\d+)/", request -> {
            int userId = Integer.parseInt(request.group(1));
            if (request.param("year") == null && request.param("month") == null) {
                // without a month: a page of the user's check-ins (CommunityCheckinRoutes)
                synchronized (data) {
                    return CommunityCheckinRoutes.checkinPage(data, request, userId, null);
                }
            }
            if (request.param("year") == null || request.param("month") == null) {
                throw new StubServer.Refusal("year and month are needed");
            }
            String prefix = String.format(Locale.US, "%04d-%02d-", Integer.parseInt(request.param("year")),
                    Integer.parseInt(request.param("month")));
            synchronized (data) {
                List<JsonObject> checkins = data.ofUser("checkins", userId);
                JsonObject dates = new JsonObject();
                int n = 0;
                for (JsonObject c : checkins) {
                    n++;
                    String date = c.get("date").getAsString();
                    if (date.startsWith(prefix)) {
                        JsonObject d = new JsonObject();
                        d.addProperty("id", c.get("id").getAsLong());
                        d.addProperty("num_checkin_days", n);
                        dates.add(date, d);
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("days", checkins.size());
                out.add("dates", dates);
                String month = prefix.substring(0, 7);
                out.addProperty("share_url_weibo", "https://www.app.example/checkin/calendar/" + userId + "/" + month + "/?share=weibo");
                out.addProperty("image_url_weibo", "https://www.app.example/checkin/calendar/" + userId + "/" + month + "/image/");
                out.addProperty("share_url_wechat", "https://www.app.example/checkin/calendar/" + userId + "/" + month + "/?share=wechat");
                return out;
            }
        });
        server.route("GET", "/api/v1/checkin/month_calendar/latest/", request -> {
            request.user();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -1);
            JsonObject out = new JsonObject();
            out.addProperty("notified_month", c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1);
            return out;
        });
    }

    private static JsonObject threadPage(Data data, long forumId, StubServer.Request request) {
        List<JsonObject> threads = new ArrayList<JsonObject>();
        JsonArray list = data.list("threads");
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject t = list.get(i).getAsJsonObject();
            if (forumId < 0 || t.getAsJsonObject("forum").get("id").getAsLong() == forumId) {
                threads.add(t);
            }
        }
        int ipp = request.param("ipp") != null ? Integer.parseInt(request.param("ipp")) : IPP;
        JsonObject page = new JsonObject();
        page.addProperty("total", threads.size());
        page.addProperty("ipp", ipp);
        page.add("threads", StubServer.GSON.toJsonTree(page(threads, request)));
        return page;
    }

    private static List<JsonObject> badges(Data data, int userId, boolean received) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : data.ofUser("badges", userId)) {
            if (b.get("received").getAsBoolean() == received) {
                out.add(strip(b, "user_id"));
            }
        }
        return out;
    }

    /** One page (the "page" parameter, from 1) of IPP or "ipp" records. */
    static List<JsonObject> page(List<JsonObject> all, StubServer.Request request) {
        int page = request.param("page") != null ? Math.max(1, Integer.parseInt(request.param("page"))) : 1;
        int ipp = request.param("ipp") != null ? Integer.parseInt(request.param("ipp")) : IPP;
        int from = Math.min(all.size(), (page - 1) * ipp);
        return new ArrayList<JsonObject>(all.subList(from, Math.min(all.size(), from + ipp)));
    }

    static JsonObject strip(JsonObject o, String name) {
        JsonObject out = o.deepCopy();
        out.remove(name);
        return out;
    }

    static JsonObject author(Store.User user) {
        JsonObject a = new JsonObject();
        a.addProperty("id", user.userId);
        a.addProperty("username", user.username);
        a.addProperty("nickname", user.nickname);
        a.addProperty("avatar", user.avatar);
        return a;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new java.util.Date());
    }
}

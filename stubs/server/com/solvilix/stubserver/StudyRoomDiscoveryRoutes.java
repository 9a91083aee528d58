package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the backend's study-room discovery and search (StudyRoomDiscoveryActivity,
 * StudyRoomSearchActivity, StudyRoomTagTopicListActivity), over StudyRoomRoutes' records:
 * - GET api/v1/studyroom/tag/hot/?count&ipp  the tags by their number of posts, most first; count is the page
 * - GET api/v1/studyroom/tag/special/?page&ipp  the featured tags (category 1)
 * - GET api/v1/studyroom/post/hottest/?page&ipp  the posts by votes, most first
 * - GET api/v1/studyroom/post/search/?q&page&ipp  posts whose title or text holds q (any case)
 * - GET api/v1/studyroom/user/search/?q&page&ipp  study-room users whose name or nickname holds q
 * Lists are {total, objects}.
 */
class StudyRoomDiscoveryRoutes {

    static void register(StubServer server) {
        final StudyRoomRoutes.Data data = StudyRoomRoutes.of(server.store);

        server.route("GET", "/api/v1/studyroom/tag/hot/", request -> {
            request.user();
            synchronized (data) {
                List<JsonObject> tags = objects(data.list("tags"));
                final List<JsonObject> posts = objects(data.list("posts"));
                Collections.sort(tags, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return postCount(posts, b) - postCount(posts, a);
                    }
                });
                int page = request.param("count") != null ? Math.max(1, Integer.parseInt(request.param("count"))) : 1;
                int ipp = request.param("ipp") != null ? Math.max(1, Integer.parseInt(request.param("ipp"))) : StudyRoomRoutes.IPP;
                int from = Math.min(tags.size(), (page - 1) * ipp);
                return tagPage(tags, tags.subList(from, Math.min(tags.size(), from + ipp)));
            }
        });
        server.route("GET", "/api/v1/studyroom/tag/special/", request -> {
            request.user();
            synchronized (data) {
                List<JsonObject> tags = new ArrayList<JsonObject>();
                for (JsonObject t : objects(data.list("tags"))) {
                    if (t.has("category") && t.get("category").getAsInt() == 1) {
                        tags.add(t);
                    }
                }
                return tagPage(tags, StudyRoomRoutes.page(tags, request));
            }
        });
        server.route("GET", "/api/v1/studyroom/post/hottest/", request -> {
            request.user();
            synchronized (data) {
                List<JsonObject> posts = objects(data.list("posts"));
                Collections.sort(posts, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return count(b, "num_vote") - count(a, "num_vote");
                    }
                });
                return postPage(request, posts);
            }
        });
        server.route("GET", "/api/v1/studyroom/post/search/", request -> {
            request.user();
            String q = query(request);
            synchronized (data) {
                List<JsonObject> posts = new ArrayList<JsonObject>();
                for (JsonObject p : objects(data.list("posts"))) {
                    if (holds(p, "title", q) || holds(p, "content", q)) {
                        posts.add(p);
                    }
                }
                return postPage(request, posts);
            }
        });
        server.route("GET", "/api/v1/studyroom/user/search/", request -> {
            Store.User viewer = request.user();
            String q = query(request);
            synchronized (data) {
                List<Integer> ids = new ArrayList<Integer>();
                for (JsonObject profile : objects(data.list("profiles"))) {
                    Store.User u = request.store.user(profile.get("user_id").getAsInt());
                    if (u != null && (lower(u.username).contains(q) || lower(u.nickname).contains(q))) {
                        ids.add(u.userId);
                    }
                }
                JsonArray objects = new JsonArray();
                for (int id : StudyRoomRoutes.page(ids, request)) {
                    JsonObject item = new JsonObject();
                    item.add("user", StudyRoomRoutes.user(request.store, id));
                    List<JsonObject> posts = data.posts(id);
                    if (!posts.isEmpty()) {
                        item.add("last_post", StudyRoomRoutes.post(request.store, posts.get(0)));
                    }
                    item.addProperty("follow_status", data.followStatus(viewer.userId, id));
                    objects.add(item);
                }
                JsonObject out = new JsonObject();
                out.addProperty("total", ids.size());
                out.add("objects", objects);
                return out;
            }
        });
    }

    private static String query(StubServer.Request request) {
        String q = lower(request.param("q")).trim();
        if (q.isEmpty()) {
            throw new StubServer.Refusal(400, 400, "请输入搜索内容");
        }
        return q;
    }

    private static JsonObject postPage(StubServer.Request request, List<JsonObject> posts) {
        JsonArray objects = new JsonArray();
        for (JsonObject p : StudyRoomRoutes.page(posts, request)) {
            objects.add(StudyRoomRoutes.post(request.store, p));
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", posts.size());
        out.add("objects", objects);
        return out;
    }

    private static JsonObject tagPage(List<JsonObject> all, List<JsonObject> page) {
        JsonArray objects = new JsonArray();
        for (JsonObject t : page) {
            JsonObject o = t.deepCopy();
            if (!o.has("img_urls")) {
                o.add("img_urls", new JsonArray());
            }
            objects.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", all.size());
        out.add("objects", objects);
        return out;
    }

    private static int postCount(List<JsonObject> posts, JsonObject tag) {
        int n = 0;
        for (JsonObject p : posts) {
            if (p.has("tag_ids") && p.getAsJsonArray("tag_ids").contains(tag.get("id"))) {
                n++;
            }
        }
        return n;
    }

    private static List<JsonObject> objects(JsonArray list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static int count(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static boolean holds(JsonObject o, String key, String q) {
        return o.has(key) && !o.get(key).isJsonNull() && lower(o.get(key).getAsString()).contains(q);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}

package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the backend's study-room post pages: one post in full (text, tags, counts, whether
 * the viewer voted, its report URL), deleting one's own post, the post's comments (paged, newest
 * first), commenting or replying to a comment, deleting one's own comment, voting, a tag and its
 * posts, and reports (the reasons to choose from; a report sent to an item's report_url is stored
 * in "reports"). Works on StudyRoomRoutes' records (posts, shared with the profile screens) plus
 * seed.json's studyroom "tags" ([{id, name, category, description, img_urls}]), "comments" ([{id,
 * post_id, user_id, reply_user_id, content, created_at}]), "votes" ([{post_id, user_id}]) and
 * "report_reasons" ([{id, content}]); a post may name its tags in "tag_ids". The badge wall reads
 * CommunityRoutes' /api/v1/badger/award/?u=. Writing: POST api/v1/studyroom/post/, PUT
 * api/v1/studyroom/post/{id}/ and POST api/v1/studyroom/post/repost/ (JSON bodies).
 */
class StudyRoomPostRoutes {

    static void register(StubServer server) {
        final StudyRoomRoutes.Data data = StudyRoomRoutes.of(server.store);

        server.route("GET", "/api/v1/studyroom/post/(\\d+)/", request -> {
            Store.User viewer = request.user();
            synchronized (data) {
                return content(data, request.store, post(data, request.group(1)), viewer.userId);
            }
        });
        // Writing a post (StudyRoomPostWriteActivity): a new post, an edit of one's own post, a repost.
        // The JSON body carries title, content (the editor's HTML), images ([{name, width, height}])
        // and tag_ids; a post with neither text nor images is refused.
        server.route("POST", "/api/v1/studyroom/post/", request -> {
            Store.User viewer = request.user();
            JsonObject body = request.json() != null ? request.json() : new JsonObject();
            synchronized (data) {
                JsonObject p = new JsonObject();
                p.addProperty("id", String.valueOf(nextId(data.list("posts"), 100)));
                p.addProperty("user_id", viewer.userId);
                write(data, p, body);
                p.addProperty("created_at", now());
                data.list("posts").add(p);
                return content(data, request.store, p, viewer.userId);
            }
        });
        server.route("PUT", "/api/v1/studyroom/post/(\\d+)/", request -> {
            Store.User viewer = request.user();
            JsonObject body = request.json() != null ? request.json() : new JsonObject();
            synchronized (data) {
                JsonObject p = post(data, request.group(1));
                if (p.get("user_id").getAsInt() != viewer.userId) {
                    throw new StubServer.Refusal("只能修改自己的帖子");
                }
                write(data, p, body);
                return content(data, request.store, p, viewer.userId);
            }
        });
        server.route("POST", "/api/v1/studyroom/post/repost/", request -> {
            Store.User viewer = request.user();
            JsonObject body = request.json() != null ? request.json() : new JsonObject();
            synchronized (data) {
                JsonObject original = post(data, body.has("post_id") && !body.get("post_id").isJsonNull()
                        ? body.get("post_id").getAsString() : "");
                JsonObject p = new JsonObject();
                p.addProperty("id", String.valueOf(nextId(data.list("posts"), 100)));
                p.addProperty("user_id", viewer.userId);
                p.addProperty("title", "");
                p.addProperty("content", str(body, "content"));
                p.addProperty("original_post_id", original.get("id").getAsString());
                p.add("tag_ids", body.has("tag_ids") && body.get("tag_ids").isJsonArray()
                        ? body.getAsJsonArray("tag_ids") : new JsonArray());
                p.addProperty("created_at", now());
                data.list("posts").add(p);
                add(original, "num_repost", 1);
                return content(data, request.store, p, viewer.userId);
            }
        });
        server.route("DELETE", "/api/v1/studyroom/post/(\\d+)/", request -> {
            Store.User viewer = request.user();
            synchronized (data) {
                JsonObject p = post(data, request.group(1));
                if (p.get("user_id").getAsInt() != viewer.userId) {
                    throw new StubServer.Refusal("只能删除自己的帖子");
                }
                remove(data.list("posts"), "id", request.group(1));
                remove(data.list("comments"), "post_id", request.group(1));
                remove(data.list("votes"), "post_id", request.group(1));
                return new JsonObject();
            }
        });

        server.route("GET", "/api/v1/studyroom/post/(\\d+)/comment/", request -> {
            request.user();
            synchronized (data) {
                post(data, request.group(1));
                List<JsonObject> comments = new ArrayList<JsonObject>();
                JsonArray all = data.list("comments");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject c = all.get(i).getAsJsonObject();
                    if (c.get("post_id").getAsString().equals(request.group(1))) {
                        comments.add(c);
                    }
                }
                JsonArray objects = new JsonArray();
                for (JsonObject c : StudyRoomRoutes.page(comments, request)) {
                    objects.add(comment(data, request.store, c));
                }
                JsonObject out = new JsonObject();
                out.addProperty("total", comments.size());
                out.add("objects", objects);
                return out;
            }
        });
        server.route("POST", "/api/v1/studyroom/post/(\\d+)/comment/", request -> {
            Store.User viewer = request.user();
            String text = request.param("content");
            if (text == null || text.trim().isEmpty()) {
                throw new StubServer.Refusal("评论不能为空");
            }
            synchronized (data) {
                JsonObject p = post(data, request.group(1));
                JsonObject c = new JsonObject();
                c.addProperty("id", String.valueOf(nextId(data.list("comments"), 500)));
                c.addProperty("post_id", request.group(1));
                c.addProperty("user_id", viewer.userId);
                String parentId = request.param("parent_id");
                if (parentId != null && !parentId.isEmpty()) {
                    JsonObject parent = find(data.list("comments"), "id", parentId);
                    if (parent == null || !parent.get("post_id").getAsString().equals(request.group(1))) {
                        throw new StubServer.Refusal("评论不存在");
                    }
                    c.addProperty("reply_user_id", parent.get("user_id").getAsInt());
                }
                c.addProperty("content", text.trim());
                c.addProperty("created_at", now());
                data.list("comments").add(c);
                add(p, "num_comment", 1);
                return comment(data, request.store, c);
            }
        });
        server.route("DELETE", "/api/v1/studyroom/comment/(\\d+)/", request -> {
            Store.User viewer = request.user();
            synchronized (data) {
                JsonObject c = find(data.list("comments"), "id", request.group(1));
                if (c == null) {
                    throw new StubServer.Refusal(404, 404, "评论不存在");
                }
                if (c.get("user_id").getAsInt() != viewer.userId) {
                    throw new StubServer.Refusal("只能删除自己的评论");
                }
                remove(data.list("comments"), "id", request.group(1));
                JsonObject p = find(data.list("posts"), "id", c.get("post_id").getAsString());
                if (p != null) {
                    add(p, "num_comment", -1);
                }
                return new JsonObject();
            }
        });

        server.route("POST|DELETE", "/api/v1/studyroom/post/(\\d+)/vote/", request -> {
            Store.User viewer = request.user();
            boolean vote = request.exchange.getRequestMethod().equals("POST");
            synchronized (data) {
                JsonObject p = post(data, request.group(1));
                boolean voted = voted(data, request.group(1), viewer.userId);
                if (vote && !voted) {
                    JsonObject v = new JsonObject();
                    v.addProperty("post_id", request.group(1));
                    v.addProperty("user_id", viewer.userId);
                    data.list("votes").add(v);
                    add(p, "num_vote", 1);
                } else if (!vote && voted) {
                    JsonArray votes = data.list("votes");
                    for (int i = votes.size() - 1; i >= 0; i--) {
                        JsonObject v = votes.get(i).getAsJsonObject();
                        if (v.get("post_id").getAsString().equals(request.group(1)) && v.get("user_id").getAsInt() == viewer.userId) {
                            votes.remove(i);
                        }
                    }
                    add(p, "num_vote", -1);
                }
                JsonObject out = new JsonObject();
                out.addProperty("num_vote", p.get("num_vote").getAsInt());
                out.addProperty("is_voted", vote);
                return out;
            }
        });

        server.route("GET", "/api/v1/studyroom/tag/(\\d+)/", request -> {
            request.user();
            synchronized (data) {
                return tag(data, request.group(1));
            }
        });
        server.route("GET", "/api/v1/studyroom/tag/(\\d+)/post/", request -> {
            request.user();
            synchronized (data) {
                tag(data, request.group(1));
                List<JsonObject> posts = new ArrayList<JsonObject>();
                JsonArray all = data.list("posts");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject p = all.get(i).getAsJsonObject();
                    if (tagIds(p).contains(request.group(1))) {
                        posts.add(p);
                    }
                }
                JsonArray objects = new JsonArray();
                for (JsonObject p : StudyRoomRoutes.page(posts, request)) {
                    objects.add(row(data, request.store, p, request.user().userId));
                }
                JsonObject out = new JsonObject();
                out.addProperty("total", posts.size());
                out.add("objects", objects);
                return out;
            }
        });

        server.route("GET", "/api/v1/report/reason/", request -> {
            request.user();
            synchronized (data) {
                JsonObject out = new JsonObject();
                out.add("objects", data.list("report_reasons").deepCopy());
                return out;
            }
        });
        server.route("POST", "/api/v1/studyroom/(post|comment)/(\\d+)/report/", request -> {
            Store.User viewer = request.user();
            String reasonId = request.param("reason_id");
            synchronized (data) {
                if (reasonId == null || find(data.list("report_reasons"), "id", reasonId) == null) {
                    throw new StubServer.Refusal("请选择举报原因");
                }
                String kind = request.group(1);
                if (find(data.list(kind + "s"), "id", request.group(2)) == null) {
                    throw new StubServer.Refusal(404, 404, "举报的内容不存在");
                }
                JsonObject r = new JsonObject();
                r.addProperty("id", nextId(data.list("reports"), 0));
                r.addProperty("object_type", kind);
                r.addProperty("object_id", request.group(2));
                r.addProperty("reason_id", reasonId);
                r.addProperty("user_id", viewer.userId);
                r.addProperty("created_at", now());
                data.list("reports").add(r);
                return r;
            }
        });
    }

    /** Sets a written post's title, text, images and tags from the app's body; refuses an empty one. */
    private static void write(StudyRoomRoutes.Data data, JsonObject p, JsonObject body) {
        String content = str(body, "content");
        JsonArray images = body.has("images") && body.get("images").isJsonArray()
                ? body.getAsJsonArray("images") : new JsonArray();
        if (content.replaceAll("<[^>]*>", "").trim().isEmpty() && images.size() == 0) {
            throw new StubServer.Refusal("内容不能为空");
        }
        JsonArray tagIds = new JsonArray();
        if (body.has("tag_ids") && body.get("tag_ids").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("tag_ids")) {
                if (find(data.list("tags"), "id", id.getAsString()) == null) {
                    throw new StubServer.Refusal("话题不存在");
                }
                tagIds.add(id.getAsString());
            }
        }
        p.addProperty("title", str(body, "title"));
        p.addProperty("content", content);
        p.add("images", images);
        p.add("tag_ids", tagIds);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The stored post with this id, or a 404 refusal. */
    private static JsonObject post(StudyRoomRoutes.Data data, String id) {
        JsonObject p = find(data.list("posts"), "id", id);
        if (p == null) {
            throw new StubServer.Refusal(404, 404, "帖子不存在");
        }
        return p;
    }

    /** A post as a list row shows it to the viewer: with its tags, the viewer's vote and the report link. */
    static JsonObject row(StudyRoomRoutes.Data data, Store store, JsonObject p, int viewer) {
        JsonObject o = StudyRoomRoutes.post(store, p);
        o.add("tags", tags(data, p));
        o.addProperty("is_voted", voted(data, p.get("id").getAsString(), viewer));
        o.addProperty("report_url", "api/v1/studyroom/post/" + p.get("id").getAsString() + "/report/");
        return o;
    }

    /** A post in full, as the reading screen shows it. */
    private static JsonObject content(StudyRoomRoutes.Data data, Store store, JsonObject p, int viewer) {
        JsonObject o = StudyRoomRoutes.post(store, p);
        o.addProperty("content", p.has("content") ? p.get("content").getAsString() : "");
        o.addProperty("post_type", 0);
        o.addProperty("status", 0);
        o.addProperty("is_voted", voted(data, p.get("id").getAsString(), viewer));
        o.add("tags", tags(data, p));
        o.addProperty("report_url", "api/v1/studyroom/post/" + p.get("id").getAsString() + "/report/");
        return o;
    }

    private static JsonObject comment(StudyRoomRoutes.Data data, Store store, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.get("id").getAsString());
        o.add("user", StudyRoomRoutes.user(store, c.get("user_id").getAsInt()));
        if (c.has("reply_user_id") && !c.get("reply_user_id").isJsonNull()) {
            o.add("reply_user", StudyRoomRoutes.user(store, c.get("reply_user_id").getAsInt()));
        }
        o.add("content", c.get("content"));
        o.add("created_at", c.get("created_at"));
        o.addProperty("report_url", "api/v1/studyroom/comment/" + c.get("id").getAsString() + "/report/");
        return o;
    }

    private static JsonObject tag(StudyRoomRoutes.Data data, String id) {
        JsonObject t = find(data.list("tags"), "id", id);
        if (t == null) {
            throw new StubServer.Refusal(404, 404, "话题不存在");
        }
        return t.deepCopy();
    }

    private static List<String> tagIds(JsonObject p) {
        List<String> ids = new ArrayList<String>();
        if (p.has("tag_ids")) {
            for (JsonElement e : p.getAsJsonArray("tag_ids")) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    private static JsonArray tags(StudyRoomRoutes.Data data, JsonObject p) {
        JsonArray out = new JsonArray();
        for (String id : tagIds(p)) {
            JsonObject t = find(data.list("tags"), "id", id);
            if (t != null) {
                out.add(t.deepCopy());
            }
        }
        return out;
    }

    private static boolean voted(StudyRoomRoutes.Data data, String postId, int userId) {
        for (JsonElement e : data.list("votes")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("post_id").getAsString().equals(postId) && v.get("user_id").getAsInt() == userId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static void remove(JsonArray list, String key, String value) {
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject o = list.get(i).getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                list.remove(i);
            }
        }
    }

    private static void add(JsonObject p, String count, int delta) {
        int n = p.has(count) ? p.get(count).getAsInt() : 0;
        p.addProperty(count, Math.max(0, n + delta));
    }

    private static long nextId(JsonArray list, long floor) {
        long max = floor;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }
}

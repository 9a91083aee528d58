package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the backend's study-room feed (StudyRoomHomeActivity): all posts newest first, the
 * user's favourite posts (and favouriting), the top tag shown above the feed, and the user's
 * messages, which are the comments others left on the user's posts or in reply to the user, each
 * new until marked read. Works on StudyRoomRoutes' records: "posts", "tags" (the top tag is the
 * first with "top": true, else the first), "comments", plus "favourites" ([{post_id, user_id}]) and
 * "message_reads" ([{user_id, comment_id}]).
 * - GET api/v1/studyroom/post/main/?page&ipp, GET api/v1/studyroom/post/favourite/?page&ipp  {total, objects}
 * - POST|DELETE api/v1/studyroom/post/{id}/favourite/
 * - GET api/v1/studyroom/tag/top/
 * - GET api/v1/studyroom/message/?page&ipp&type (1 new, 0 read)  {total, objects: [{id, user, post, comment, status, created_at}]}
 * - GET api/v1/studyroom/message/count/  {count}
 * - PUT api/v1/studyroom/message/ {ids}  marks those messages read
 */
class StudyRoomHomeRoutes {

    static void register(StubServer server) {
        final StudyRoomRoutes.Data data = StudyRoomRoutes.of(server.store);

        server.route("GET", "/api/v1/studyroom/post/main/", request -> {
            request.user();
            synchronized (data) {
                return postPage(data, request, newestFirst(data.list("posts")));
            }
        });
        server.route("GET", "/api/v1/studyroom/post/favourite/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                List<JsonObject> posts = new ArrayList<JsonObject>();
                for (JsonObject p : newestFirst(data.list("posts"))) {
                    if (favourite(data, p.get("id").getAsString(), user.userId) != null) {
                        posts.add(p);
                    }
                }
                return postPage(data, request, posts);
            }
        });
        server.route("POST|DELETE", "/api/v1/studyroom/post/(\\d+)/favourite/", request -> {
            Store.User user = request.user();
            String postId = request.group(1);
            synchronized (data) {
                if (find(data.list("posts"), "id", postId) == null) {
                    throw new StubServer.Refusal(404, 404, "帖子不存在");
                }
                JsonElement existing = favourite(data, postId, user.userId);
                if ("DELETE".equals(request.method()) && existing != null) {
                    data.list("favourites").remove(existing);
                } else if (!"DELETE".equals(request.method()) && existing == null) {
                    JsonObject f = new JsonObject();
                    f.addProperty("post_id", postId);
                    f.addProperty("user_id", user.userId);
                    data.list("favourites").add(f);
                }
                return new JsonObject();
            }
        });
        server.route("GET", "/api/v1/studyroom/tag/top/", request -> {
            request.user();
            synchronized (data) {
                JsonArray tags = data.list("tags");
                if (tags.size() == 0) {
                    throw new StubServer.Refusal(404, 404, "没有话题");
                }
                JsonObject top = tags.get(0).getAsJsonObject();
                for (JsonElement e : tags) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.has("top") && t.get("top").getAsBoolean()) {
                        top = t;
                        break;
                    }
                }
                JsonObject out = top.deepCopy();
                if (!out.has("img_urls")) {
                    out.add("img_urls", new JsonArray());
                }
                return out;
            }
        });
        server.route("GET", "/api/v1/studyroom/message/", request -> {
            Store.User user = request.user();
            int type = request.param("type") != null ? Integer.parseInt(request.param("type")) : 1;
            synchronized (data) {
                List<JsonObject> messages = new ArrayList<JsonObject>();
                for (JsonObject c : messages(data, user.userId)) {
                    int status = read(data, user.userId, c.get("id").getAsString()) ? 0 : 1;
                    if (status == type) {
                        messages.add(message(data, request.store, c, status));
                    }
                }
                JsonArray objects = new JsonArray();
                for (JsonObject m : StudyRoomRoutes.page(messages, request)) {
                    objects.add(m);
                }
                JsonObject out = new JsonObject();
                out.addProperty("total", messages.size());
                out.add("objects", objects);
                return out;
            }
        });
        server.route("GET", "/api/v1/studyroom/message/count/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                int count = 0;
                for (JsonObject c : messages(data, user.userId)) {
                    if (!read(data, user.userId, c.get("id").getAsString())) {
                        count++;
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("count", count);
                return out;
            }
        });
        server.route("PUT", "/api/v1/studyroom/message/", request -> {
            Store.User user = request.user();
            JsonObject body = request.json();
            synchronized (data) {
                if (body != null && body.has("ids") && body.get("ids").isJsonArray()) {
                    for (JsonElement id : body.getAsJsonArray("ids")) {
                        String commentId = id.getAsString();
                        if (!read(data, user.userId, commentId)) {
                            JsonObject r = new JsonObject();
                            r.addProperty("user_id", user.userId);
                            r.addProperty("comment_id", commentId);
                            data.list("message_reads").add(r);
                        }
                    }
                }
                return new JsonObject();
            }
        });
    }

    private static JsonObject postPage(StudyRoomRoutes.Data data, StubServer.Request request, List<JsonObject> posts) {
        JsonArray objects = new JsonArray();
        for (JsonObject p : StudyRoomRoutes.page(posts, request)) {
            objects.add(StudyRoomPostRoutes.row(data, request.store, p, request.user().userId));
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", posts.size());
        out.add("objects", objects);
        return out;
    }

    private static List<JsonObject> newestFirst(JsonArray list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list) {
            out.add(e.getAsJsonObject());
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "created_at").compareTo(str(a, "created_at"));
            }
        });
        return out;
    }

    /** Comments by others on the user's posts or in reply to the user, newest first. */
    private static List<JsonObject> messages(StudyRoomRoutes.Data data, int userId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : newestFirst(data.list("comments"))) {
            if (c.get("user_id").getAsInt() == userId) {
                continue;
            }
            boolean replyToMe = c.has("reply_user_id") && !c.get("reply_user_id").isJsonNull()
                    && c.get("reply_user_id").getAsInt() == userId;
            JsonObject post = find(data.list("posts"), "id", str(c, "post_id"));
            boolean onMyPost = post != null && post.get("user_id").getAsInt() == userId;
            if (replyToMe || onMyPost) {
                out.add(c);
            }
        }
        return out;
    }

    private static JsonObject message(StudyRoomRoutes.Data data, Store store, JsonObject c, int status) {
        JsonObject m = new JsonObject();
        m.addProperty("id", str(c, "id"));
        m.add("user", StudyRoomRoutes.user(store, c.get("user_id").getAsInt()));
        JsonObject post = find(data.list("posts"), "id", str(c, "post_id"));
        if (post != null) {
            m.add("post", StudyRoomRoutes.post(store, post));
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", str(c, "id"));
        comment.add("user", StudyRoomRoutes.user(store, c.get("user_id").getAsInt()));
        comment.addProperty("content", str(c, "content"));
        comment.addProperty("created_at", str(c, "created_at"));
        m.add("comment", comment);
        m.addProperty("status", status);
        m.addProperty("created_at", str(c, "created_at"));
        return m;
    }

    private static boolean read(StudyRoomRoutes.Data data, int userId, String commentId) {
        for (JsonElement e : data.list("message_reads")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("user_id").getAsInt() == userId && str(r, "comment_id").equals(commentId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonElement favourite(StudyRoomRoutes.Data data, String postId, int userId) {
        for (JsonElement e : data.list("favourites")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "post_id").equals(postId) && f.get("user_id").getAsInt() == userId) {
                return e;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}

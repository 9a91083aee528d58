package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's study-room follow graph and posts as the profile screens use them: a
 * user's counts (posts, following, followers, and how the viewer follows them), the following and
 * follower lists, following, unfollowing and removing a follower, and one user's posts. Seeded from
 * seed.json's "studyroom" section: "follows" ([{follower_id, followee_id}]) and "posts" ([{id,
 * user_id, title, content, created_at, num_vote, num_comment, num_repost}]); "profiles", "blacklist",
 * "provinces" and "schools" are ProfileRoutes'. Users are the store's; ids travel as strings.
 */
class StudyRoomRoutes {

    static final int IPP = 10;

    /** The study-room records of one server. */
    static class Data {
        final JsonObject root;

        Data(JsonObject seed) {
            root = seed.has("studyroom") ? seed.getAsJsonObject("studyroom").deepCopy() : new JsonObject();
        }

        JsonArray list(String name) {
            if (!root.has(name)) {
                root.add(name, new JsonArray());
            }
            return root.getAsJsonArray(name);
        }

        boolean follows(int follower, int followee) {
            for (JsonElement e : list("follows")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("follower_id").getAsInt() == follower && f.get("followee_id").getAsInt() == followee) {
                    return true;
                }
            }
            return false;
        }

        /** How the viewer follows the user: 0 not at all, 1 following, 2 mutual, 3 only followed by them. */
        int followStatus(int viewer, int userId) {
            boolean mine = follows(viewer, userId);
            boolean theirs = follows(userId, viewer);
            return mine ? (theirs ? 2 : 1) : (theirs ? 3 : 0);
        }

        /** The ids on one side of the user's follows: whom they follow (following) or who follows them. */
        List<Integer> side(int userId, boolean following) {
            List<Integer> out = new ArrayList<Integer>();
            JsonArray follows = list("follows");
            for (int i = follows.size() - 1; i >= 0; i--) {
                JsonObject f = follows.get(i).getAsJsonObject();
                if (following && f.get("follower_id").getAsInt() == userId) {
                    out.add(f.get("followee_id").getAsInt());
                } else if (!following && f.get("followee_id").getAsInt() == userId) {
                    out.add(f.get("follower_id").getAsInt());
                }
            }
            return out;
        }

        /** The user's posts, newest first. */
        List<JsonObject> posts(int userId) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            JsonArray posts = list("posts");
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject p = posts.get(i).getAsJsonObject();
                if (p.get("user_id").getAsInt() == userId) {
                    out.add(p);
                }
            }
            return out;
        }

        void removeFollow(int follower, int followee) {
            JsonArray follows = list("follows");
            for (int i = follows.size() - 1; i >= 0; i--) {
                JsonObject f = follows.get(i).getAsJsonObject();
                if (f.get("follower_id").getAsInt() == follower && f.get("followee_id").getAsInt() == followee) {
                    follows.remove(i);
                }
            }
        }
    }

    private static final Map<Store, Data> DATA = new WeakHashMap<Store, Data>();

    /** The study-room records of a store (one per server), shared with ProfileRoutes. */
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

        server.route("GET", "/api/v1/studyroom/user/(\\d+)/stat/", request -> {
            Store.User viewer = request.user();
            int userId = existing(request.store, request.group(1));
            synchronized (data) {
                JsonObject stat = new JsonObject();
                stat.addProperty("num_post", data.posts(userId).size());
                stat.addProperty("num_following", data.side(userId, true).size());
                stat.addProperty("num_follower", data.side(userId, false).size());
                stat.addProperty("follow_status", data.followStatus(viewer.userId, userId));
                return stat;
            }
        });
        server.route("GET", "/api/v1/studyroom/user/(\\d+)/(following|follower)/", request -> {
            Store.User viewer = request.user();
            int userId = existing(request.store, request.group(1));
            synchronized (data) {
                List<Integer> ids = data.side(userId, request.group(2).equals("following"));
                JsonArray objects = new JsonArray();
                for (int id : page(ids, request)) {
                    JsonObject item = new JsonObject();
                    item.add("user", user(request.store, id));
                    List<JsonObject> posts = data.posts(id);
                    if (!posts.isEmpty()) {
                        item.add("last_post", post(request.store, posts.get(0)));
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
        server.route("POST", "/api/v1/studyroom/user/(\\d+)/follow/", request -> {
            Store.User viewer = request.user();
            int userId = existing(request.store, request.group(1));
            if (userId == viewer.userId) {
                throw new StubServer.Refusal("不能关注自己");
            }
            synchronized (data) {
                if (ProfileRoutes.blocked(data, userId, viewer.userId)) {
                    throw new StubServer.Refusal("对方已将你加入黑名单");
                }
                if (!data.follows(viewer.userId, userId)) {
                    JsonObject f = new JsonObject();
                    f.addProperty("follower_id", viewer.userId);
                    f.addProperty("followee_id", userId);
                    data.list("follows").add(f);
                }
                return status(data, viewer.userId, userId);
            }
        });
        server.route("DELETE", "/api/v1/studyroom/user/(\\d+)/follow/", request -> {
            Store.User viewer = request.user();
            int userId = existing(request.store, request.group(1));
            synchronized (data) {
                data.removeFollow(viewer.userId, userId);
                return status(data, viewer.userId, userId);
            }
        });
        server.route("DELETE", "/api/v1/studyroom/user/(\\d+)/follower/", request -> {
            Store.User viewer = request.user();
            int userId = existing(request.store, request.group(1));
            synchronized (data) {
                data.removeFollow(userId, viewer.userId);
                return status(data, viewer.userId, userId);
            }
        });
        server.route("GET", "/api/v1/studyroom/user/(\\d+)/post/", request -> {
            Store.User viewer = request.user();
            int userId = existing(request.store, request.group(1));
            synchronized (data) {
                List<JsonObject> posts = data.posts(userId);
                JsonArray objects = new JsonArray();
                for (JsonObject p : page(posts, request)) {
                    objects.add(StudyRoomPostRoutes.row(data, request.store, p, viewer.userId));
                }
                JsonObject out = new JsonObject();
                out.addProperty("total", posts.size());
                out.add("objects", objects);
                return out;
            }
        });
    }

    /** The follow status after a change, as the answer's data (never null, so the app takes it as success). */
    private static JsonObject status(Data data, int viewer, int userId) {
        JsonObject out = new JsonObject();
        out.addProperty("follow_status", data.followStatus(viewer, userId));
        return out;
    }

    /** The store user with this id, or a 404 refusal. */
    static int existing(Store store, String id) {
        Store.User u = store.user(Integer.parseInt(id));
        if (u == null) {
            throw new StubServer.Refusal(404, 404, "没有这个用户");
        }
        return u.userId;
    }

    /** The user fields embedded in profiles, lists and posts. */
    static JsonObject user(Store store, int userId) {
        Store.User u = store.user(userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(userId));
        o.addProperty("username", u != null ? u.username : "");
        o.addProperty("nickname", u != null ? u.nickname : "");
        o.addProperty("avatar", u != null ? u.avatar : "");
        return o;
    }

    /**
     * A post as the lists show it: the author, a digest of the content (its text without the
     * editor's tags), the pictures in it ({url, width, height}), and its counts.
     */
    static JsonObject post(Store store, JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.get("id").getAsString());
        o.add("user", user(store, p.get("user_id").getAsInt()));
        o.add("title", p.get("title"));
        String content = p.has("content") ? p.get("content").getAsString() : "";
        String text = unescape(content.replaceAll("<br\\s*/?>|</p>", " ").replaceAll("<[^>]*>", "")).trim();
        o.addProperty("digest", text.length() > 60 ? text.substring(0, 60) : text);
        JsonArray images = new JsonArray();
        Matcher img = Pattern.compile("<img\\b[^>]*>").matcher(content);
        while (img.find()) {
            JsonObject image = new JsonObject();
            image.addProperty("url", unescape(attr(img.group(), "src")));
            image.addProperty("width", size(img.group(), "width"));
            image.addProperty("height", size(img.group(), "height"));
            images.add(image);
        }
        o.add("created_at", p.get("created_at"));
        o.add("updated_at", p.get("created_at"));
        for (String n : new String[]{"num_vote", "num_comment", "num_repost"}) {
            o.addProperty(n, p.has(n) ? p.get(n).getAsInt() : 0);
        }
        o.add("images_urls", images);
        o.add("tags", new JsonArray());
        return o;
    }

    /** An attribute's value in a tag as the post editor writes it (name="value"), or "". */
    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : "";
    }

    private static int size(String tag, String name) {
        String value = attr(tag, name);
        return value.matches("\\d+") ? Integer.parseInt(value) : 0;
    }

    /** The editor's escapes undone. */
    private static String unescape(String html) {
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** One page (?page, 1-based, and ?ipp) of a list. */
    static <T> List<T> page(List<T> all, StubServer.Request request) {
        int page = request.param("page") != null ? Math.max(1, Integer.parseInt(request.param("page"))) : 1;
        int ipp = request.param("ipp") != null ? Math.max(1, Integer.parseInt(request.param("ipp"))) : IPP;
        int from = Math.min(all.size(), (page - 1) * ipp);
        return all.subList(from, Math.min(all.size(), from + ipp));
    }
}

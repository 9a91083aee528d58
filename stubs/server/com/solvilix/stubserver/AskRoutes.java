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
 * Stand-in for the daily Q&A (biz.askanswer): today's answer, the answer list, votes on answers
 * and comments, the comments under an answer (the pinned one and the user's own one apart), and
 * the Q&A entrance's "soup" banner. Seeded from seed.json's "ask" section; votes and comments
 * change the in-memory copy. An answer or comment keeps its voters in "voter_ids"; "voted",
 * "num_vote" and "num_comment" are worked out per request.
 */
class AskRoutes {

    static final int PAGE_SIZE = 10;

    static class Data {
        final JsonObject root;

        Data(JsonObject seed) {
            root = seed.has("ask") ? seed.getAsJsonObject("ask").deepCopy() : new JsonObject();
        }

        JsonArray list(String name) {
            if (!root.has(name)) {
                root.add(name, new JsonArray());
            }
            return root.getAsJsonArray(name);
        }

        long nextId(String name) {
            long max = 0;
            for (JsonElement e : list(name)) {
                max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
            }
            return max + 1;
        }

        JsonObject byId(String name, String id) {
            for (JsonElement e : list(name)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
            throw new StubServer.Refusal(200, 404, "not found");
        }

        List<JsonObject> commentsOf(String answerId) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonElement e : list("comments")) {
                if (e.getAsJsonObject().get("answer_id").getAsString().equals(answerId)) {
                    out.add(e.getAsJsonObject());
                }
            }
            return out;
        }
    }

    static void register(StubServer server) {
        final Data data = new Data(server.store.seed);

        // The newest published answer.
        server.route("GET", "/api/v1/ask/answers/today/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonArray answers = data.list("answers");
                if (answers.size() == 0) {
                    throw new StubServer.Refusal(200, 404, "今天还没有问答");
                }
                return answer(data, answers.get(answers.size() - 1).getAsJsonObject(), user);
            }
        });
        // {total, objects}, newest first, PAGE_SIZE a page, page from 1.
        server.route("GET", "/api/v1/ask/answers/", request -> {
            Store.User user = request.user();
            int page = pageOf(request);
            synchronized (data) {
                JsonArray answers = data.list("answers");
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (int i = answers.size() - 1; i >= 0; i--) {
                    all.add(answers.get(i).getAsJsonObject());
                }
                JsonArray objects = new JsonArray();
                for (JsonObject a : slice(all, page)) {
                    objects.add(answer(data, a, user));
                }
                return pageOf(all.size(), objects);
            }
        });
        server.route("POST|DELETE", "/api/v1/ask/answers/([^/]+)/vote/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                vote(data.byId("answers", request.group(1)), user,
                        "POST".equals(request.exchange.getRequestMethod()));
                return new JsonObject();
            }
        });
        // Comments other than the pinned one and the user's own one (the app puts those on top).
        server.route("GET", "/api/v1/ask/answers/([^/]+)/comments/", request -> {
            Store.User user = request.user();
            int page = pageOf(request);
            synchronized (data) {
                data.byId("answers", request.group(1));
                List<JsonObject> all = new ArrayList<JsonObject>();
                List<JsonObject> comments = data.commentsOf(request.group(1));
                for (int i = comments.size() - 1; i >= 0; i--) {
                    JsonObject c = comments.get(i);
                    if (!isPinned(c) && c.get("user_id").getAsInt() != user.userId) {
                        all.add(c);
                    }
                }
                JsonArray objects = new JsonArray();
                for (JsonObject c : slice(all, page)) {
                    objects.add(comment(server.store, c, user));
                }
                return pageOf(all.size(), objects);
            }
        });
        server.route("GET", "/api/v1/ask/answers/([^/]+)/comments/pinned/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                data.byId("answers", request.group(1));
                for (JsonObject c : data.commentsOf(request.group(1))) {
                    if (isPinned(c)) {
                        return comment(server.store, c, user);
                    }
                }
                throw new StubServer.Refusal(200, 404, "no pinned comment");
            }
        });
        server.route("GET", "/api/v1/ask/answers/([^/]+)/comments/mine/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                data.byId("answers", request.group(1));
                JsonObject mine = own(data, request.group(1), user);
                if (mine == null) {
                    throw new StubServer.Refusal(200, 404, "no comment yet");
                }
                return comment(server.store, mine, user);
            }
        });
        // One comment per user and answer; a second one is an edit (PUT below).
        server.route("POST", "/api/v1/ask/answers/([^/]+)/comments/", request -> {
            Store.User user = request.user();
            String body = request.param("body");
            if (body == null || body.trim().isEmpty()) {
                throw new StubServer.Refusal("请输入评论内容");
            }
            synchronized (data) {
                data.byId("answers", request.group(1));
                if (own(data, request.group(1), user) != null) {
                    throw new StubServer.Refusal("你已经评论过了");
                }
                JsonObject c = new JsonObject();
                String now = now();
                c.addProperty("id", String.valueOf(data.nextId("comments")));
                c.addProperty("answer_id", request.group(1));
                c.addProperty("user_id", user.userId);
                c.addProperty("body", body.trim());
                c.addProperty("created_at", now);
                c.addProperty("update_at", now);
                c.add("voter_ids", new JsonArray());
                data.list("comments").add(c);
                return comment(server.store, c, user);
            }
        });
        server.route("PUT", "/api/v1/ask/comments/([^/]+)/", request -> {
            Store.User user = request.user();
            String body = request.param("body");
            if (body == null || body.trim().isEmpty()) {
                throw new StubServer.Refusal("请输入评论内容");
            }
            synchronized (data) {
                JsonObject c = data.byId("comments", request.group(1));
                if (c.get("user_id").getAsInt() != user.userId) {
                    throw new StubServer.Refusal(403, 403, "只能修改自己的评论");
                }
                c.addProperty("body", body.trim());
                c.addProperty("update_at", now());
                return comment(server.store, c, user);
            }
        });
        server.route("POST|DELETE", "/api/v1/ask/comments/([^/]+)/vote/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                vote(data.byId("comments", request.group(1)), user,
                        "POST".equals(request.exchange.getRequestMethod()));
                return new JsonObject();
            }
        });
        // The entrance's banner: {url, img_urls}.
        server.route("GET", "/api/v2/soup/([a-z]+)/campaigns/today/", request -> {
            request.user();
            synchronized (data) {
                JsonArray soups = data.list("soups");
                for (int i = soups.size() - 1; i >= 0; i--) {
                    JsonObject s = soups.get(i).getAsJsonObject();
                    if (s.get("type").getAsString().equals(request.group(1))) {
                        JsonObject out = new JsonObject();
                        out.add("url", s.get("url"));
                        out.add("img_urls", s.get("img_urls").deepCopy());
                        return out;
                    }
                }
                throw new StubServer.Refusal(200, 404, "not found");
            }
        });
    }

    private static boolean isPinned(JsonObject c) {
        return c.has("pinned") && c.get("pinned").getAsBoolean();
    }

    private static JsonObject own(Data data, String answerId, Store.User user) {
        for (JsonObject c : data.commentsOf(answerId)) {
            if (c.get("user_id").getAsInt() == user.userId) {
                return c;
            }
        }
        return null;
    }

    private static boolean voted(JsonObject item, Store.User user) {
        if (!item.has("voter_ids")) {
            item.add("voter_ids", new JsonArray());
        }
        for (JsonElement e : item.getAsJsonArray("voter_ids")) {
            if (e.getAsInt() == user.userId) {
                return true;
            }
        }
        return false;
    }

    private static void vote(JsonObject item, Store.User user, boolean up) {
        boolean voted = voted(item, user);
        JsonArray voters = item.getAsJsonArray("voter_ids");
        if (up) {
            if (voted) {
                throw new StubServer.Refusal("你已经点过赞了");
            }
            voters.add(user.userId);
        } else {
            if (!voted) {
                throw new StubServer.Refusal("你还没有点赞");
            }
            for (int i = voters.size() - 1; i >= 0; i--) {
                if (voters.get(i).getAsInt() == user.userId) {
                    voters.remove(i);
                }
            }
        }
    }

    private static JsonObject answer(Data data, JsonObject a, Store.User user) {
        JsonObject out = new JsonObject();
        out.addProperty("id", a.get("id").getAsString());
        out.addProperty("question", a.get("question").getAsString());
        out.addProperty("body", a.get("body").getAsString());
        out.addProperty("share_text", a.get("share_text").getAsString());
        out.addProperty("published_date", a.get("published_date").getAsString());
        out.add("share_urls", a.get("share_urls").deepCopy());
        out.addProperty("voted", voted(a, user));
        out.addProperty("num_vote", a.getAsJsonArray("voter_ids").size());
        out.addProperty("num_comment", data.commentsOf(a.get("id").getAsString()).size());
        return out;
    }

    private static JsonObject comment(Store store, JsonObject c, Store.User viewer) {
        JsonObject out = new JsonObject();
        out.addProperty("id", c.get("id").getAsString());
        out.addProperty("body", c.get("body").getAsString());
        out.addProperty("created_at", c.get("created_at").getAsString());
        out.addProperty("update_at", c.get("update_at").getAsString());
        out.addProperty("report_url", "https://www.wordapp.example/ask/comments/" + c.get("id").getAsString() + "/");
        out.addProperty("voted", voted(c, viewer));
        out.addProperty("num_vote", c.getAsJsonArray("voter_ids").size());
        Store.User author = store.user(c.get("user_id").getAsInt());
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(c.get("user_id").getAsInt()));
        user.addProperty("username", author == null ? "" : author.username);
        user.addProperty("nickname", author == null ? "" : author.nickname);
        user.addProperty("avatar", author == null ? "" : author.avatar);
        out.add("user", user);
        return out;
    }

    private static int pageOf(StubServer.Request request) {
        try {
            return Math.max(1, Integer.parseInt(request.param("page")));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private static List<JsonObject> slice(List<JsonObject> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static JsonObject pageOf(int total, JsonArray objects) {
        JsonObject out = new JsonObject();
        out.addProperty("total", total);
        out.add("objects", objects);
        return out;
    }

    /** The time as CommentListAdapter parses it: yyyy-MM-dd'T'HH:mm:ssZ, e.g. 2026-12-16T08:00:00+0800. */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }
}

package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the forum replies and the choiceness (footprint) comments of the community tab's
 * screens, over the same records as CommunityRoutes: replying to a post (which tells the post's
 * author through a "forum.mentions" notification), editing one's own post, the replies to my
 * posts, an article's comments (newest first), commenting or replying to a commenter (who gets a
 * "weekly.new_comment_reply" notification), and the replies to my comments. seed.json's
 * "community" section may hold "footprint_comments" ({id, article_id, content, time, user,
 * to_user}).
 */
class CommunityForumRoutes {

    static void register(StubServer server) {
        final CommunityRoutes.Data data = CommunityRoutes.of(server.store);

        // Replies to my posts, newest first.
        server.route("GET", "/api/v1/forum/post/", request -> {
            int me = request.user().userId;
            synchronized (data) {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonElement e : data.list("posts")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.has("post_to") && p.getAsJsonObject("post_to").get("id").getAsInt() == me) {
                        out.add(0, withThread(data, p));
                    }
                }
                return out;
            }
        });
        // Reply to a post: a new post in its thread, addressed to the post's author.
        server.route("POST", "/api/v1/forum/post/(\\d+)/", request -> {
            Store.User user = request.user();
            String body = request.param("body");
            if (body == null || body.trim().isEmpty()) {
                throw new StubServer.Refusal("回复内容不能为空");
            }
            synchronized (data) {
                JsonObject to = data.byId("posts", Long.parseLong(request.group(1)));
                JsonObject thread = data.byId("threads", to.get("thread_id").getAsLong());
                String now = CommunityRoutes.now();
                JsonObject post = new JsonObject();
                post.addProperty("id", freshId(data, request, "posts", "forum_post"));
                post.addProperty("thread_id", thread.get("id").getAsLong());
                String header = request.param("header");
                post.addProperty("body", header != null && !header.isEmpty() ? header + "\n\n" + body : body);
                post.addProperty("time", now);
                post.add("author", CommunityRoutes.author(user));
                post.add("post_to", to.getAsJsonObject("author").deepCopy());
                data.list("posts").add(post);
                thread.addProperty("posts", thread.get("posts").getAsInt() + 1);
                thread.addProperty("latest_post_time", now);
                int toUser = to.getAsJsonObject("author").get("id").getAsInt();
                if (toUser != user.userId) {
                    notify(data, request, toUser, "forum.mentions", user.nickname + " 回复了你的帖子");
                }
                return withThread(data, post);
            }
        });
        // Edit my own post.
        server.route("PUT", "/api/v1/forum/post/(\\d+)/", request -> {
            Store.User user = request.user();
            String body = request.param("body");
            if (body == null || body.trim().isEmpty()) {
                throw new StubServer.Refusal("内容不能为空");
            }
            synchronized (data) {
                JsonObject post = data.byId("posts", Long.parseLong(request.group(1)));
                if (post.getAsJsonObject("author").get("id").getAsInt() != user.userId) {
                    throw new StubServer.Refusal(403, 1, "只能编辑自己的帖子");
                }
                post.addProperty("body", body);
                return withThread(data, post);
            }
        });

        // An article's comments, newest first.
        server.route("GET", "/api/v1/footprint/+(\\d+)/comment/", request -> {
            synchronized (data) {
                long articleId = data.byId("footprint_articles", Long.parseLong(request.group(1)))
                        .get("id").getAsLong();
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (JsonElement e : data.list("footprint_comments")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("article_id").getAsLong() == articleId) {
                        all.add(0, CommunityRoutes.strip(c, "article_id"));
                    }
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", all.size());
                page.addProperty("ipp", CommunityRoutes.IPP);
                page.add("comments", StubServer.GSON.toJsonTree(CommunityRoutes.page(all, request)));
                return page;
            }
        });
        // Comment on an article, or (with to_user_id) reply to one of its commenters.
        server.route("POST", "/api/v1/footprint/+(\\d+)/comment/", request -> {
            Store.User user = request.user();
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new StubServer.Refusal("评论内容不能为空");
            }
            synchronized (data) {
                JsonObject article = data.byId("footprint_articles", Long.parseLong(request.group(1)));
                JsonObject comment = new JsonObject();
                comment.addProperty("id", freshId(data, request, "footprint_comments", "footprint_comment"));
                comment.addProperty("article_id", article.get("id").getAsLong());
                comment.addProperty("content", content);
                comment.addProperty("time", CommunityRoutes.now());
                comment.add("user", CommunityRoutes.author(user));
                String toUserId = request.param("to_user_id");
                // a plain comment answers no one: its to_user is empty (the comment lists read it)
                comment.add("to_user", new JsonObject());
                if (toUserId != null) {
                    JsonObject toUser = commenter(data, article.get("id").getAsLong(), Long.parseLong(toUserId));
                    comment.add("to_user", toUser);
                    if (toUser.get("id").getAsInt() != user.userId) {
                        notify(data, request, toUser.get("id").getAsInt(), "weekly.new_comment_reply",
                                user.nickname + " 回复了你的评论");
                    }
                }
                data.list("footprint_comments").add(comment);
                if (article.has("num_comments")) {
                    article.addProperty("num_comments", article.get("num_comments").getAsInt() + 1);
                }
                return CommunityRoutes.strip(comment, "article_id");
            }
        });
        // Replies to my comments, newest first, with the article they are under.
        server.route("GET", "/api/v1/footprint/comment/reply/", request -> {
            int me = request.user().userId;
            synchronized (data) {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonElement e : data.list("footprint_comments")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.has("to_user") && c.getAsJsonObject("to_user").has("id")
                            && c.getAsJsonObject("to_user").get("id").getAsInt() == me) {
                        JsonObject r = CommunityRoutes.strip(c, "article_id");
                        JsonObject article = data.byId("footprint_articles", c.get("article_id").getAsLong());
                        r.addProperty("article_id", article.get("id").getAsLong());
                        r.addProperty("article_title", article.get("title").getAsString());
                        out.add(0, r);
                    }
                }
                return out;
            }
        });
    }

    /** A post as the thread screens read it: with its thread, without thread_id. */
    private static JsonObject withThread(CommunityRoutes.Data data, JsonObject post) {
        JsonObject out = CommunityRoutes.strip(post, "thread_id");
        out.add("thread", data.byId("threads", post.get("thread_id").getAsLong()));
        return out;
    }

    /** The user record of someone who commented on the article. */
    private static JsonObject commenter(CommunityRoutes.Data data, long articleId, long userId) {
        for (JsonElement e : data.list("footprint_comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("article_id").getAsLong() == articleId
                    && c.getAsJsonObject("user").get("id").getAsLong() == userId) {
                return c.getAsJsonObject("user").deepCopy();
            }
        }
        throw new StubServer.Refusal(404, 404, "no such commenter");
    }

    /** The store's next id of the kind that no record of the list has yet (seeded ids included). */
    private static int freshId(CommunityRoutes.Data data, StubServer.Request request, String list, String kind) {
        while (true) {
            int id = request.store.nextId(kind);
            boolean used = false;
            for (JsonElement e : data.list(list)) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return id;
            }
        }
    }

    static void notify(CommunityRoutes.Data data, StubServer.Request request, int userId,
                       String name, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("id", freshId(data, request, "notifications", "notification"));
        n.addProperty("user_id", userId);
        n.addProperty("notification_name", name);
        n.addProperty("content", content);
        n.addProperty("check_url", "");
        n.addProperty("uri_android", "");
        n.addProperty("uri_ios", "");
        n.addProperty("notification_num", 1);
        data.list("notifications").add(n);
    }
}

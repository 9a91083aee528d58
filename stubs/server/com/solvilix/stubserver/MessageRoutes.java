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
 * Stand-in for the backend's message hub (the "more" tab's broadcast row and the community tab's
 * short messages; its feedback row is FeedbackRoutes'): the latest broadcasts and short-message
 * threads between two users. Seeded from seed.json's "messages" section; writes (a new short
 * message or reply, reading or deleting a thread) change the in-memory copy; a short message or
 * reply raises the recipient's message notification.
 */
class MessageRoutes {

    /** The message records of one server. */
    static class Data {
        final JsonObject root;

        Data(JsonObject seed) {
            root = seed.has("messages") ? seed.getAsJsonObject("messages").deepCopy() : new JsonObject();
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

        JsonObject byId(String name, long id) {
            for (JsonElement e : list(name)) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    return e.getAsJsonObject();
                }
            }
            throw new StubServer.Refusal(404, 404, "not found");
        }
    }

    static void register(StubServer server) {
        final Data data = new Data(server.store.seed);

        // Broadcasts: [{id, content (HTML)}], newest first.
        server.route("GET", "/api/v1/broadcast/latest/", request -> {
            request.user();
            synchronized (data) {
                List<JsonObject> out = new ArrayList<JsonObject>();
                JsonArray list = data.list("broadcasts");
                for (int i = list.size() - 1; i >= 0; i--) {
                    out.add(list.get(i).getAsJsonObject());
                }
                return out;
            }
        });

        // Short messages. The list is {total, ipp, messages: [{id, subject, create_at, update_at,
        // is_new, participant}]}, participant being the other user.
        server.route("GET", "/api/v1/message/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                List<JsonObject> messages = new ArrayList<JsonObject>();
                JsonArray list = data.list("short_messages");
                for (int i = list.size() - 1; i >= 0; i--) {
                    JsonObject m = list.get(i).getAsJsonObject();
                    if (isParticipant(m, user.userId) && !contains(m.getAsJsonArray("deleted_by"), user.userId)) {
                        messages.add(summary(request.store, m, user.userId));
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("total", messages.size());
                out.addProperty("ipp", messages.size());
                JsonArray arr = new JsonArray();
                for (JsonObject m : messages) {
                    arr.add(m);
                }
                out.add("messages", arr);
                return out;
            }
        });
        server.route("POST", "/api/v1/message/", request -> {
            Store.User user = request.user();
            String recipientName = request.param("recipient");
            String subject = request.param("subject");
            String content = request.param("content");
            if (isEmpty(recipientName) || isEmpty(subject) || isEmpty(content)) {
                throw new StubServer.Refusal("请填写收信人、主题和内容");
            }
            Store.User recipient = request.store.userByName(recipientName.trim());
            if (recipient == null) {
                throw new StubServer.Refusal("没有这个用户");
            }
            if (recipient.userId == user.userId) {
                throw new StubServer.Refusal("不能给自己发消息");
            }
            synchronized (data) {
                String now = now();
                JsonObject m = new JsonObject();
                m.addProperty("id", data.nextId("short_messages"));
                m.addProperty("subject", subject.trim());
                JsonArray participants = new JsonArray();
                participants.add(user.userId);
                participants.add(recipient.userId);
                m.add("participants", participants);
                m.addProperty("create_at", now);
                m.addProperty("update_at", now);
                JsonArray unread = new JsonArray();
                unread.add(recipient.userId);
                m.add("unread_by", unread);
                m.add("deleted_by", new JsonArray());
                JsonArray replies = new JsonArray();
                replies.add(reply(user.userId, content, now));
                m.add("replies", replies);
                data.list("short_messages").add(m);
                notifyMessage(request, recipient.userId);
                return summary(request.store, m, user.userId);
            }
        });
        // One thread's messages, oldest first: [{body, body_html, create_at, user: {avatar, username, nickname}}].
        server.route("GET", "/api/v1/message/(\\d+)/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject m = ownMessage(data, request, user.userId);
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonElement e : m.getAsJsonArray("replies")) {
                    JsonObject r = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    // The biz thread screen renders "body" (Markdown), the older one "body_html".
                    item.addProperty("body", r.get("body_html").getAsString());
                    item.addProperty("body_html", r.get("body_html").getAsString());
                    item.addProperty("create_at", r.get("create_at").getAsString());
                    item.add("user", person(request.store, r.get("user_id").getAsInt()));
                    out.add(item);
                }
                return out;
            }
        });
        server.route("POST", "/api/v1/message/(\\d+)/reply/", request -> {
            Store.User user = request.user();
            String content = request.param("content");
            if (isEmpty(content)) {
                throw new StubServer.Refusal("请写点什么！");
            }
            synchronized (data) {
                JsonObject m = ownMessage(data, request, user.userId);
                String now = now();
                m.getAsJsonArray("replies").add(reply(user.userId, content, now));
                m.addProperty("update_at", now);
                JsonArray unread = new JsonArray();
                for (JsonElement p : m.getAsJsonArray("participants")) {
                    if (p.getAsInt() != user.userId) {
                        unread.add(p.getAsInt());
                        notifyMessage(request, p.getAsInt());
                    }
                }
                m.add("unread_by", unread);
                m.add("deleted_by", new JsonArray());
                return new JsonObject();
            }
        });
        server.route("PUT|POST", "/api/v1/message/(\\d+)/read/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject m = ownMessage(data, request, user.userId);
                remove(m.getAsJsonArray("unread_by"), user.userId);
                return new JsonObject();
            }
        });
        server.route("DELETE", "/api/v1/message/(\\d+)/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject m = ownMessage(data, request, user.userId);
                if (!contains(m.getAsJsonArray("deleted_by"), user.userId)) {
                    m.getAsJsonArray("deleted_by").add(user.userId);
                }
                return new JsonObject();
            }
        });
    }

    /**
     * The recipient's pending "message.receive_message" notification (CommunityRoutes') counts one
     * more message; a new one when none is pending (reading the short messages ignores it).
     */
    private static void notifyMessage(StubServer.Request request, int userId) {
        CommunityRoutes.Data community = CommunityRoutes.of(request.store);
        synchronized (community) {
            for (JsonObject n : community.ofUser("notifications", userId)) {
                if ("message.receive_message".equals(n.get("notification_name").getAsString())) {
                    n.addProperty("notification_num", n.get("notification_num").getAsInt() + 1);
                    return;
                }
            }
            CommunityForumRoutes.notify(community, request, userId, "message.receive_message", "A new short message");
        }
    }

    private static JsonObject ownMessage(Data data, StubServer.Request request, int userId) {
        JsonObject m = data.byId("short_messages", Long.parseLong(request.group(1)));
        if (!isParticipant(m, userId) || contains(m.getAsJsonArray("deleted_by"), userId)) {
            throw new StubServer.Refusal(404, 404, "no such message");
        }
        return m;
    }

    private static JsonObject summary(Store store, JsonObject m, int userId) {
        JsonObject out = new JsonObject();
        out.addProperty("id", m.get("id").getAsLong());
        out.addProperty("subject", m.get("subject").getAsString());
        out.addProperty("create_at", m.get("create_at").getAsString());
        out.addProperty("update_at", m.get("update_at").getAsString());
        out.addProperty("is_new", contains(m.getAsJsonArray("unread_by"), userId));
        for (JsonElement p : m.getAsJsonArray("participants")) {
            if (p.getAsInt() != userId) {
                JsonObject participant = person(store, p.getAsInt());
                participant.addProperty("id", p.getAsInt());
                out.add("participant", participant);
            }
        }
        return out;
    }

    private static JsonObject person(Store store, int userId) {
        Store.User u = store.user(userId);
        JsonObject o = new JsonObject();
        o.addProperty("username", u == null ? "" : u.username);
        o.addProperty("nickname", u == null ? "" : u.nickname);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        return o;
    }

    private static JsonObject reply(int userId, String content, String now) {
        JsonObject r = new JsonObject();
        r.addProperty("user_id", userId);
        r.addProperty("body_html", escape(content.trim()));
        r.addProperty("create_at", now);
        return r;
    }

    private static boolean isParticipant(JsonObject m, int userId) {
        return contains(m.getAsJsonArray("participants"), userId);
    }

    private static boolean contains(JsonArray arr, int userId) {
        for (JsonElement e : arr) {
            if (e.getAsInt() == userId) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray arr, int userId) {
        for (int i = arr.size() - 1; i >= 0; i--) {
            if (arr.get(i).getAsInt() == userId) {
                arr.remove(i);
            }
        }
    }

    /** The server's time in the form the app parses (no zone). */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}

package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.StubServer.Refusal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the backend's feedback endpoints (the app's FeedbackApi, api/v2/feedback/):
 * - GET  api/v2/feedback/constants/  the feedback types, {"feedback_types": [{"type", "value"}]}
 * - POST api/v2/feedback/feedbacks/  a new feedback from a JSON body {feedback_type, content,
 *   screen_code}; the type must be one of the constants and the content not blank
 * - GET  api/v2/feedback/feedbacks/  the signed-in user's feedbacks, newest first, in one page
 * - PUT  api/v2/feedback/feedbacks/{id}/  marks one of them read or unread ({is_read})
 * - GET  api/v2/feedback/feedbacks/{id}/replies/  its replies, oldest first, in one page
 *        ({objects: [{user_id, content, created_at}]})
 * - POST api/v2/feedback/feedbacks/{id}/replies/  a reply {content} from its reporter; refused when
 *        empty or when the feedback is closed (status 2) or solved (status 3)
 * and the older message hub's routes (api/v1/feedback/: latest/, a new one, {id}/, {id}/reply/) on
 * the same feedbacks in that hub's shape, so both lists show each one.
 * Seeded from seed.json's "feedback_types" and "feedbacks". Writing and listing need a session.
 */
class FeedbackRoutes {

    static class FeedbackType {
        String type;
        String value;
    }

    /** A feedback as the app reads it (FeedbackInfo). */
    static class Feedback {
        String id;
        String reporterId;
        String content;
        String screenCode;
        String createdAt;
        String updatedAt;
        boolean isRead = true;
        int status = 1;
        /** Replies, seeded under "replies"; not part of the feedback the list answers. */
        transient List<Reply> replies;
    }

    /** A reply as the app reads it (FeedbackReply.ReplyInfo). */
    static class Reply {
        String userId;
        String content;
        String createdAt;
    }

    /** The feedback state of one server. */
    static class Feedbacks {
        final List<FeedbackType> types = new ArrayList<FeedbackType>();
        final List<Feedback> feedbacks = new ArrayList<Feedback>();
        long nextId = 1;

        Feedbacks(JsonObject seed) {
            if (seed.has("feedback_types")) {
                for (JsonElement e : seed.getAsJsonArray("feedback_types")) {
                    types.add(StubServer.GSON.fromJson(e, FeedbackType.class));
                }
            }
            if (seed.has("feedbacks")) {
                for (JsonElement e : seed.getAsJsonArray("feedbacks")) {
                    Feedback f = StubServer.GSON.fromJson(e, Feedback.class);
                    f.replies = new ArrayList<Reply>();
                    if (e.getAsJsonObject().has("replies")) {
                        for (JsonElement r : e.getAsJsonObject().getAsJsonArray("replies")) {
                            f.replies.add(StubServer.GSON.fromJson(r, Reply.class));
                        }
                    }
                    feedbacks.add(f);
                    nextId = Math.max(nextId, Long.parseLong(f.id) + 1);
                }
            }
        }

        synchronized boolean hasType(String type) {
            for (FeedbackType t : types) {
                if (t.type.equals(type)) {
                    return true;
                }
            }
            return false;
        }

        synchronized Feedback add(int userId, String type, String content, String screenCode) {
            Feedback f = new Feedback();
            f.id = String.valueOf(nextId++);
            f.reporterId = String.valueOf(userId);
            f.content = content;
            f.screenCode = screenCode;
            f.createdAt = now();
            f.updatedAt = f.createdAt;
            f.replies = new ArrayList<Reply>();
            feedbacks.add(f);
            return f;
        }

        /** One of the user's feedbacks; another's or an unknown one is refused. */
        synchronized Feedback own(int userId, String id) {
            for (Feedback f : feedbacks) {
                if (f.id.equals(id)) {
                    if (!f.reporterId.equals(String.valueOf(userId))) {
                        throw new Refusal(403, 403, "not your feedback");
                    }
                    return f;
                }
            }
            throw new Refusal(404, 404, "no such feedback");
        }

        /** The user's feedbacks, the latest first. */
        synchronized List<Feedback> of(int userId) {
            List<Feedback> list = new ArrayList<Feedback>();
            String reporter = String.valueOf(userId);
            for (int i = feedbacks.size() - 1; i >= 0; i--) {
                if (feedbacks.get(i).reporterId.equals(reporter)) {
                    list.add(feedbacks.get(i));
                }
            }
            return list;
        }
    }

    static void register(StubServer server) {
        final Feedbacks state = new Feedbacks(server.store.seed);

        server.route("GET", "/api/v2/feedback/constants/", request -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            synchronized (state) {
                data.put("feedback_types", new ArrayList<FeedbackType>(state.types));
            }
            return data;
        });

        server.route("POST", "/api/v2/feedback/feedbacks/", request -> {
            Store.User user = request.user();
            String type = request.param("feedback_type");
            String content = request.param("content");
            if (type == null || !state.hasType(type)) {
                throw new Refusal("请选择反馈类型");
            }
            if (content == null || content.trim().isEmpty()) {
                throw new Refusal("请输入反馈内容");
            }
            return state.add(user.userId, type, content.trim(), request.param("screen_code"));
        });

        server.route("GET", "/api/v2/feedback/feedbacks/", request -> {
            Store.User user = request.user();
            List<Feedback> list = state.of(user.userId);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("page", 1);
            data.put("ipp", list.size());
            data.put("total", list.size());
            data.put("objects", list);
            return data;
        });

        server.route("PUT", "/api/v2/feedback/feedbacks/([^/]+)/", request -> {
            Store.User user = request.user();
            synchronized (state) {
                Feedback f = state.own(user.userId, request.group(1));
                if (request.param("is_read") != null) {
                    f.isRead = Boolean.parseBoolean(request.param("is_read"));
                }
            }
            return new JsonObject();
        });

        server.route("GET", "/api/v2/feedback/feedbacks/([^/]+)/replies/", request -> {
            Store.User user = request.user();
            List<Reply> list;
            synchronized (state) {
                list = new ArrayList<Reply>(state.own(user.userId, request.group(1)).replies);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("page", 1);
            data.put("ipp", list.size());
            data.put("total", list.size());
            data.put("objects", list);
            return data;
        });

        server.route("POST", "/api/v2/feedback/feedbacks/([^/]+)/replies/", request -> {
            Store.User user = request.user();
            String content = request.param("content");
            synchronized (state) {
                Feedback f = state.own(user.userId, request.group(1));
                if (f.status == 2 || f.status == 3) {
                    throw new Refusal("该反馈已关闭");
                }
                if (content == null || content.trim().isEmpty()) {
                    throw new Refusal("请输入回复内容");
                }
                return reply(f, user.userId, content);
            }
        });

        // The older message hub's feedback (the More tab's 反馈 list), on the same feedbacks.
        server.route("GET", "/api/v1/feedback/latest/", request -> {
            Store.User user = request.user();
            List<JsonObject> out = new ArrayList<JsonObject>();
            synchronized (state) {
                for (Feedback f : state.of(user.userId)) {
                    out.add(v1(request.store, f));
                }
            }
            return out;
        });
        server.route("POST", "/api/v1/feedback/", request -> {
            Store.User user = request.user();
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Refusal("请写点什么");
            }
            synchronized (state) {
                return v1(request.store, state.add(user.userId, null, content.trim(), null));
            }
        });
        server.route("GET", "/api/v1/feedback/(\\d+)/", request -> {
            Store.User user = request.user();
            synchronized (state) {
                Feedback f = state.own(user.userId, request.group(1));
                f.isRead = true;
                JsonObject out = new JsonObject();
                out.add("feedback", v1(request.store, f));
                return out;
            }
        });
        server.route("POST", "/api/v1/feedback/(\\d+)/reply/", request -> {
            Store.User user = request.user();
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Refusal("请写点什么");
            }
            synchronized (state) {
                Feedback f = state.own(user.userId, request.group(1));
                if (f.status == 2) {
                    throw new Refusal("这条反馈已经结束");
                }
                return v1(request.store, reply(f, user.userId, content));
            }
        });
    }

    /** Adds the user's reply to a feedback. */
    private static Reply reply(Feedback f, int userId, String content) {
        Reply r = new Reply();
        r.userId = String.valueOf(userId);
        r.content = content.trim();
        r.createdAt = now();
        f.replies.add(r);
        f.updatedAt = r.createdAt;
        return r;
    }

    /**
     * A feedback in the older message hub's shape: {id, status, read_status, content, report_time,
     * last_modify_time, feedback_replies: [{content_html, replier_name, reply_time}]}.
     */
    private static JsonObject v1(Store store, Feedback f) {
        JsonObject out = new JsonObject();
        out.addProperty("id", Long.parseLong(f.id));
        out.addProperty("status", f.status);
        out.addProperty("read_status", f.isRead);
        out.addProperty("content", f.content);
        out.addProperty("report_time", v1Time(f.createdAt));
        out.addProperty("last_modify_time", v1Time(f.updatedAt));
        JsonArray replies = new JsonArray();
        for (Reply r : f.replies) {
            replies.add(v1(store, r));
        }
        out.add("feedback_replies", replies);
        return out;
    }

    /** A reply in the older shape; one not from a user is the staff's. */
    private static JsonObject v1(Store store, Reply r) {
        Store.User replier = store.user(Integer.parseInt(r.userId));
        JsonObject out = new JsonObject();
        out.addProperty("content_html", MessageRoutes.escape(r.content));
        out.addProperty("replier_name", replier == null ? "Solvilix 客服" : replier.nickname);
        out.addProperty("reply_time", v1Time(r.createdAt));
        return out;
    }

    /** The older screens' time, yyyy-MM-dd HH:mm:ss, from the one kept here. */
    private static String v1Time(String time) {
        return time.substring(0, 19).replace('T', ' ');
    }

    /** Server time as the app parses it: yyyy-MM-dd'T'HH:mm:ssZ (e.g. 2024-05-01T09:30:00+0800). */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }
}

package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.StubServer.Refusal;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the course videos' backend (biz.misc.activity.AcademyVideoActivity,
 * LectureVideoActivity) and the mall pages (biz.misc.activity.SolvilixMallActivity). Seeded from
 * seed.json's "academy": {"sections": {id: {duration}}, "lectures": {id: {room_id}},
 * "rooms": {id: {status}}}. Every endpoint needs a session.
 * - GET api/v2/academy/sections/{id}/  the section's duration and the user's position (seconds)
 * - PUT api/v2/academy/sections/{id}/learning/ {"position"}  stores the user's position
 * - GET api/v2/academy/lectures/{id}/  the lecture's live room
 * - GET api/v2/academy/lectures/{id}/token/  a new token for the lecture's room, only while the
 *   room is open
 * - GET api/v2/live/rooms/{id}/info/  the room's status (1 open, 0 closed)
 * - GET /web/mall[/...]  a mall page (its title names the page asked for), no session needed
 * - GET /web/academy/  the course page ("academy"."page": title and links), whose links open the
 *   videos and the mall, no session needed
 */
class AcademyRoutes {

    static class Academy {
        final Map<String, JsonObject> sections = new LinkedHashMap<String, JsonObject>();
        final Map<String, JsonObject> lectures = new LinkedHashMap<String, JsonObject>();
        final Map<String, JsonObject> rooms = new LinkedHashMap<String, JsonObject>();
        /** Positions by "userId/sectionId". */
        final Map<String, Long> positions = new LinkedHashMap<String, Long>();

        Academy(JsonObject seed) {
            if (!seed.has("academy")) {
                return;
            }
            JsonObject academy = seed.getAsJsonObject("academy");
            fill(academy, "sections", sections);
            fill(academy, "lectures", lectures);
            fill(academy, "rooms", rooms);
        }

        private static void fill(JsonObject academy, String key, Map<String, JsonObject> into) {
            if (academy.has(key)) {
                for (Map.Entry<String, JsonElement> e : academy.getAsJsonObject(key).entrySet()) {
                    into.put(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
        }
    }

    static void register(StubServer server) {
        final Academy academy = new Academy(server.store.seed);

        server.route("GET", "/api/v2/academy/sections/(\\w+)/", request -> {
            Store.User user = request.user();
            synchronized (academy) {
                JsonObject section = section(academy, request.group(1));
                Long position = academy.positions.get(user.userId + "/" + request.group(1));
                JsonObject out = new JsonObject();
                out.addProperty("duration", section.get("duration").getAsLong());
                out.addProperty("position", position == null ? 0L : position);
                return out;
            }
        });

        server.route("PUT", "/api/v2/academy/sections/(\\w+)/learning/", request -> {
            Store.User user = request.user();
            String position = request.param("position");
            if (position == null) {
                throw new Refusal("缺少播放位置");
            }
            synchronized (academy) {
                section(academy, request.group(1));
                academy.positions.put(user.userId + "/" + request.group(1), Long.parseLong(position));
            }
            return new JsonObject();
        });

        server.route("GET", "/api/v2/academy/lectures/(\\w+)/", request -> {
            request.user();
            synchronized (academy) {
                return lecture(academy, request.group(1));
            }
        });

        server.route("GET", "/api/v2/academy/lectures/(\\w+)/token/", request -> {
            request.user();
            synchronized (academy) {
                JsonObject room = academy.rooms.get(lecture(academy, request.group(1)).get("room_id").getAsString());
                if (room == null || room.get("status").getAsInt() != 1) {
                    throw new Refusal("直播还没有开始");
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            return out;
        });

        server.route("GET", "/api/v2/live/rooms/(\\w+)/info/", request -> {
            request.user();
            synchronized (academy) {
                JsonObject room = academy.rooms.get(request.group(1));
                if (room == null) {
                    throw new Refusal(404, 404, "没有这个直播间");
                }
                JsonObject out = new JsonObject();
                out.addProperty("status", room.get("status").getAsInt());
                return out;
            }
        });

        server.route("GET", "/web/academy/", request -> {
            JsonObject page = server.store.seed.getAsJsonObject("academy").getAsJsonObject("page");
            StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n<title>")
                    .append(esc(page.get("title").getAsString())).append("</title></head><body>\n<ul>\n");
            for (JsonElement e : page.getAsJsonArray("links")) {
                JsonObject link = e.getAsJsonObject();
                html.append("<li><a href=\"").append(esc(link.get("href").getAsString())).append("\">")
                        .append(esc(link.get("text").getAsString())).append("</a></li>\n");
            }
            html.append("</ul>\n</body></html>\n");
            return new StubServer.Page("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });

        server.route("GET", "/web/mall(/.*)?", request -> {
            String page = request.group(1) == null ? "/" : request.group(1);
            String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n<title>商城 "
                    + esc(page) + "</title></head><body></body></html>\n";
            return new StubServer.Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static JsonObject section(Academy academy, String id) {
        JsonObject section = academy.sections.get(id);
        if (section == null) {
            throw new Refusal(404, 404, "没有这个课程");
        }
        return section;
    }

    private static JsonObject lecture(Academy academy, String id) {
        JsonObject lecture = academy.lectures.get(id);
        if (lecture == null) {
            throw new Refusal(404, 404, "没有这个讲座");
        }
        return lecture;
    }
}

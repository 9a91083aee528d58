/*
 * Registers the group route handlers on the StubServer, which read and change the shared
 * CommunityRoutes.Data lists, and most handlers hold the Data lock while they do so. Each list is
 * filtered or sorted in memory and then cut to one page by the page helper, using the page and ipp
 * parameters. Joining, quitting and creating edit "teams", "team_members" and
 * "team_membership_log" directly, and each call to members renumbers every member's rank by
 * points. The v=2 badge request is handed to GroupBadgeRoutes.teamBadges.
 */
package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the backend's group (team) endpoints used by the community group screens: the
 * ranking, newest, most active, recommended and tagged lists, keyword search, the tags, a team's
 * members (by points), its threads (all, or the starred ones) and badges, joining or quitting, and
 * creating a team (its logo kept with the community's pictures, /media/N.jpg).
 * Teams, memberships and threads are CommunityRoutes' "teams", "team_members" and "threads" (a
 * team's threads are those of its forum). Seeded from seed.json's "community" section:
 * "team_tags" ([{name}]), "recommended_team_ids" and "team_starred_threads" ({team_id, thread_id}).
 */
class GroupRoutes {

    static void register(StubServer server) {
        final CommunityRoutes.Data data = CommunityRoutes.of(server.store);

        // The lists: ?rank (by rank), ?new (newest first), ?active (by check-in rate), ?tag=.
        server.route("GET", "/api/v1/team/", request -> {
            synchronized (data) {
                List<JsonObject> teams = teams(data);
                if (request.param("active") != null) {
                    Collections.sort(teams, (a, b) -> Double.compare(rate(b), rate(a)));
                    return teams.subList(0, Math.min(teams.size(), CommunityRoutes.IPP));
                }
                if (request.param("tag") != null) {
                    String tag = request.param("tag");
                    List<JsonObject> tagged = new ArrayList<JsonObject>();
                    for (JsonObject t : teams) {
                        for (String s : str(t, "tags").split("[,，\\s]+")) {
                            if (s.equals(tag)) {
                                tagged.add(t);
                                break;
                            }
                        }
                    }
                    teams = tagged;
                } else if (request.param("new") != null) {
                    Collections.sort(teams, (a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
                } else {
                    Collections.sort(teams, (a, b) -> Integer.compare(a.get("rank").getAsInt(), b.get("rank").getAsInt()));
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", teams.size());
                page.add("teams", StubServer.GSON.toJsonTree(page(teams, request)));
                return page;
            }
        });
        // Creating a team (multipart; the text parts as the client's JSON converter writes them,
        // the logo in "emblem"), gated as the creation entrance gates it: in no team now but in one
        // before, and 30 check-in days for a public team (team_type 0), 7 for a private one (1),
        // which needs a 6-character code. The creator leads it.
        server.route("POST", "/api/v1/team/", request -> {
            Store.User user = request.user();
            String type = text(request, "team_type");
            String code = text(request, "privy_code");
            String name = text(request, "name");
            synchronized (data) {
                if (!data.ofUser("team_members", user.userId).isEmpty()) {
                    throw new StubServer.Refusal("你已经加入了一个小组，请退出后再来吧。");
                }
                if (data.ofUser("team_membership_log", user.userId).isEmpty()) {
                    throw new StubServer.Refusal("你还没有加入过任何小组哦，在创建自己的小组前，先加入其他小组感受一下吧。");
                }
                int days = data.ofUser("checkins", user.userId).size();
                if ("0".equals(type) && days < 30) {
                    throw new StubServer.Refusal("创建公开小组需打卡满 30 天");
                }
                if ("1".equals(type) && days < 7) {
                    throw new StubServer.Refusal("创建私密小组需打卡满 7 天");
                }
                if (!"0".equals(type) && !"1".equals(type)) {
                    throw new StubServer.Refusal("这类小组不能在这里创建");
                }
                if ("1".equals(type) && (code == null || code.length() != 6)) {
                    throw new StubServer.Refusal("请输入6位小组暗号");
                }
                if (name == null || text(request, "description") == null || text(request, "motto") == null) {
                    throw new StubServer.Refusal("请填写小组名、介绍和口号");
                }
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                long id = 0;
                long forumId = 0;
                for (JsonObject t : teams(data)) {
                    id = Math.max(id, t.get("id").getAsLong());
                    forumId = Math.max(forumId, t.getAsJsonObject("forum").get("id").getAsLong());
                }
                for (JsonElement f : data.list("forums")) {
                    forumId = Math.max(forumId, f.getAsJsonObject().get("id").getAsLong());
                }
                JsonObject forum = new JsonObject();
                forum.addProperty("id", forumId + 1);
                forum.addProperty("title", name);
                forum.addProperty("description", text(request, "description"));
                forum.addProperty("posts", 0);
                forum.addProperty("threads", 0);
                JsonObject team = new JsonObject();
                team.addProperty("id", id + 1);
                team.addProperty("name", name);
                team.addProperty("team_type", Integer.parseInt(type));
                if (code != null && "1".equals(type)) {
                    team.addProperty("privy_code", code);
                }
                team.addProperty("quota", "1".equals(type) ? 15 : 20);
                String emblem = CommunityUploadRoutes.store(request, CommunityUploadRoutes.part(request, "emblem"));
                team.addProperty("emblem", emblem);
                team.addProperty("emblem_url", emblem);
                team.add("leader", author(request.store, user.userId));
                team.addProperty("size", 1);
                team.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
                team.add("forum", forum);
                team.addProperty("description", text(request, "description"));
                team.addProperty("tags", text(request, "tags") == null ? "" : text(request, "tags"));
                team.addProperty("points", 0);
                team.addProperty("checkin_rate", "0%");
                team.addProperty("motto", text(request, "motto"));
                team.addProperty("rank", data.list("teams").size() + 1);
                team.addProperty("promotion_pic_url", "");
                data.list("teams").add(team);
                JsonObject m = new JsonObject();
                m.addProperty("user_id", user.userId);
                m.addProperty("team_id", id + 1);
                m.addProperty("points", 0);
                m.addProperty("rank", 1);
                m.addProperty("is_founder", true);
                m.addProperty("isleader", true);
                m.addProperty("joined_date", date);
                m.addProperty("checkin_days", 0);
                m.addProperty("checkin_rate", "0%");
                data.list("team_members").add(m);
                return team;
            }
        });
        server.route("GET", "/api/v1/team/recommended/", request -> {
            synchronized (data) {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonElement id : data.list("recommended_team_ids")) {
                    out.add(data.byId("teams", id.getAsLong()));
                }
                return out;
            }
        });
        server.route("GET", "/api/v1/team/tag/", request -> data.list("team_tags"));
        server.route("GET", "/api/v1/team/search/", request -> {
            String target = request.param("target") == null ? "" : request.param("target").trim().toLowerCase(Locale.ROOT);
            synchronized (data) {
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject t : teams(data)) {
                    String forum = t.has("forum") && t.get("forum").isJsonObject() ? str(t.getAsJsonObject("forum"), "title") : "";
                    String text = (str(t, "name") + "\n" + forum + "\n" + str(t, "description") + "\n" + str(t, "motto"))
                            .toLowerCase(Locale.ROOT);
                    if (!target.isEmpty() && text.contains(target)) {
                        found.add(t);
                    }
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", found.size());
                page.add("objects", StubServer.GSON.toJsonTree(page(found, request)));
                return page;
            }
        });

        // Members by points (rank = place), joining and quitting.
        server.route("GET", "/api/v1/team/(\\d+)/member/", request -> {
            synchronized (data) {
                JsonObject team = data.byId("teams", Long.parseLong(request.group(1)));
                List<JsonObject> members = members(data, team.get("id").getAsLong());
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonObject m : members) {
                    JsonObject o = m.deepCopy();
                    o.add("user", author(request.store, m.get("user_id").getAsInt()));
                    o.remove("user_id");
                    out.add(o);
                }
                JsonObject page = new JsonObject();
                page.addProperty("ipp", CommunityRoutes.IPP);
                page.addProperty("total", out.size());
                page.add("members", StubServer.GSON.toJsonTree(page(out, request)));
                return page;
            }
        });
        server.route("POST", "/api/v1/team/(\\d+)/member/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject team = data.byId("teams", Long.parseLong(request.group(1)));
                if (!data.ofUser("team_members", user.userId).isEmpty()) {
                    throw new StubServer.Refusal("你已经加入了一个小组，不能再加入其他小组");
                }
                if (team.get("size").getAsInt() >= team.get("quota").getAsInt()) {
                    throw new StubServer.Refusal("这个小组的人数已满");
                }
                // A private group is joined with its code only.
                if (team.has("privy_code") && !team.get("privy_code").getAsString()
                        .equalsIgnoreCase(String.valueOf(request.param("privy_code")).trim())) {
                    throw new StubServer.Refusal("小组暗号不正确");
                }
                JsonObject m = new JsonObject();
                m.addProperty("user_id", user.userId);
                m.addProperty("team_id", team.get("id").getAsLong());
                m.addProperty("points", 0);
                m.addProperty("rank", team.get("size").getAsInt() + 1);
                m.addProperty("is_founder", false);
                m.addProperty("isleader", false);
                m.addProperty("joined_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                m.addProperty("checkin_days", 0);
                m.addProperty("checkin_rate", "0%");
                data.list("team_members").add(m);
                team.addProperty("size", team.get("size").getAsInt() + 1);
                members(data, team.get("id").getAsLong());
                JsonObject out = m.deepCopy();
                out.remove("user_id");
                return out;
            }
        });
        server.route("DELETE", "/api/v1/team/(\\d+)/member/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject team = data.byId("teams", Long.parseLong(request.group(1)));
                long teamId = team.get("id").getAsLong();
                JsonArray list = data.list("team_members");
                for (int i = 0; i < list.size(); i++) {
                    JsonObject m = list.get(i).getAsJsonObject();
                    if (m.get("user_id").getAsInt() == user.userId && m.get("team_id").getAsLong() == teamId) {
                        if (m.get("isleader").getAsBoolean()) {
                            throw new StubServer.Refusal("组长不能退出自己的小组");
                        }
                        list.remove(i);
                        team.addProperty("size", Math.max(0, team.get("size").getAsInt() - 1));
                        JsonObject log = new JsonObject();
                        log.addProperty("user_id", user.userId);
                        log.addProperty("team_id", teamId);
                        data.list("team_membership_log").add(log);
                        members(data, teamId);
                        return new JsonObject();
                    }
                }
                throw new StubServer.Refusal("你不是这个小组的成员");
            }
        });

        // A team's threads, newest first: all ({ipp, total, objects}) or the starred ones ({objects}).
        server.route("GET", "/api/v1/team/(\\d+)/thread/", request -> {
            synchronized (data) {
                JsonObject team = data.byId("teams", Long.parseLong(request.group(1)));
                long forumId = team.getAsJsonObject("forum").get("id").getAsLong();
                boolean starred = request.param("starred") != null && !"0".equals(request.param("starred"));
                List<Long> starredIds = new ArrayList<Long>();
                for (JsonElement e : data.list("team_starred_threads")) {
                    if (e.getAsJsonObject().get("team_id").getAsLong() == team.get("id").getAsLong()) {
                        starredIds.add(e.getAsJsonObject().get("thread_id").getAsLong());
                    }
                }
                List<JsonObject> threads = new ArrayList<JsonObject>();
                JsonArray all = data.list("threads");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject t = all.get(i).getAsJsonObject();
                    if (t.getAsJsonObject("forum").get("id").getAsLong() == forumId
                            && (!starred || starredIds.contains(t.get("id").getAsLong()))) {
                        threads.add(t);
                    }
                }
                JsonObject page = new JsonObject();
                if (!starred) {
                    page.addProperty("ipp", request.param("ipp") != null ? Integer.parseInt(request.param("ipp")) : CommunityRoutes.IPP);
                    page.addProperty("total", threads.size());
                }
                page.add("objects", StubServer.GSON.toJsonTree(page(threads, request)));
                return page;
            }
        });

        // A team's badges: each received badge title its members hold, with how many hold it.
        server.route("GET", "/api/v1/team/(\\d+)/badge/", request -> {
            synchronized (data) {
                if ("2".equals(request.param("v"))) {
                    return GroupBadgeRoutes.teamBadges(request, data);
                }
                JsonObject team = data.byId("teams", Long.parseLong(request.group(1)));
                Map<String, JsonObject> byTitle = new LinkedHashMap<String, JsonObject>();
                for (JsonObject m : members(data, team.get("id").getAsLong())) {
                    for (JsonObject b : data.ofUser("badges", m.get("user_id").getAsInt())) {
                        if (!b.get("received").getAsBoolean()) {
                            continue;
                        }
                        JsonObject badge = byTitle.get(str(b, "title"));
                        if (badge == null) {
                            badge = new JsonObject();
                            badge.addProperty("img", str(b, "img"));
                            badge.addProperty("title", str(b, "title"));
                            badge.addProperty("count", "0");
                            byTitle.put(str(b, "title"), badge);
                        }
                        badge.addProperty("count", String.valueOf(Integer.parseInt(badge.get("count").getAsString()) + 1));
                    }
                }
                return new ArrayList<JsonObject>(byTitle.values());
            }
        });
    }

    /** A text part of a multipart body, a JSON string or number as the client writes it; null when missing or blank. */
    private static String text(StubServer.Request request, String name) {
        byte[] bytes = CommunityUploadRoutes.partOrNull(request, name);
        if (bytes == null) {
            return null;
        }
        String raw = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        JsonElement value;
        try {
            value = new com.google.gson.JsonParser().parse(raw);
        } catch (RuntimeException e) {
            value = null;
        }
        String out = value != null && value.isJsonPrimitive() ? value.getAsString().trim() : raw.trim();
        return out.isEmpty() ? null : out;
    }

    private static List<JsonObject> teams(CommunityRoutes.Data data) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : data.list("teams")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** A team's members by points, their rank fields set to their places. */
    private static List<JsonObject> members(CommunityRoutes.Data data, long teamId) {
        List<JsonObject> members = new ArrayList<JsonObject>();
        for (JsonElement e : data.list("team_members")) {
            if (e.getAsJsonObject().get("team_id").getAsLong() == teamId) {
                members.add(e.getAsJsonObject());
            }
        }
        Collections.sort(members, (a, b) -> Integer.compare(b.get("points").getAsInt(), a.get("points").getAsInt()));
        for (int i = 0; i < members.size(); i++) {
            members.get(i).addProperty("rank", i + 1);
        }
        return members;
    }

    private static double rate(JsonObject team) {
        try {
            return Double.parseDouble(str(team, "checkin_rate").replace("%", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static JsonObject author(Store store, int userId) {
        Store.User u = store.user(userId);
        JsonObject a = new JsonObject();
        a.addProperty("id", userId);
        a.addProperty("username", u != null ? u.username : "");
        a.addProperty("nickname", u != null ? u.nickname : "");
        a.addProperty("avatar", u != null ? u.avatar : "");
        return a;
    }

    private static List<JsonObject> page(List<JsonObject> all, StubServer.Request request) {
        int page = request.param("page") != null ? Math.max(1, Integer.parseInt(request.param("page"))) : 1;
        int ipp = request.param("ipp") != null ? Integer.parseInt(request.param("ipp")) : CommunityRoutes.IPP;
        int from = Math.min(all.size(), (page - 1) * ipp);
        return new ArrayList<JsonObject>(all.subList(from, Math.min(all.size(), from + ipp)));
    }
}

package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the group badge ladder the biz group screens show (GroupInfoFragment's badge row and
 * GroupBadgePopup): GET /api/v1/team/{id}/badge/?v=2 lists every badge of seed.json's
 * "group_badges" section, lowest threshold first, each awarded when the team's points reach its
 * weekly threshold ("points"); the plain request (no v=2) stays GroupRoutes' member-badge list,
 * which hands v=2 over to teamBadges. The popup's share buttons load the badge's share_img page
 * into a web view and share a snapshot of it, so that page is served here too, as is the page the
 * share links lead to; both are only for badges the team has won.
 */
class GroupBadgeRoutes {

    static void register(StubServer server) {
        final CommunityRoutes.Data data = CommunityRoutes.of(server.store);

        server.route("GET", "/web/teams/(\\d+)/badges/(\\d+)/(share/)?", request -> {
            synchronized (data) {
                JsonObject team = data.byId("teams", Long.parseLong(request.group(1)));
                JsonObject badge = ladderBadge(request.store, Integer.parseInt(request.group(2)));
                if (!awarded(team, badge)) {
                    throw new StubServer.Refusal(404, 404, "badge not won");
                }
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(str(badge, "title")) + "</title></head>"
                        + "<body style=\"margin:0;padding:32px 24px;background:#FFF8E1;font-family:sans-serif;text-align:center\">"
                        + "<img src=\"" + esc(str(badge, "img")) + "\" style=\"width:160px;height:160px\" alt=\"\">"
                        + "<h1 style=\"font-size:24px;color:#333\">" + esc(str(badge, "title")) + "</h1>"
                        + "<p style=\"color:#43A047\">" + esc(str(team, "name")) + " · 周成长值达到 " + badge.get("points").getAsInt() + "</p>"
                        + "<p style=\"color:#616161;white-space:pre-line\">" + esc(str(badge, "description").replace(' ', '\n')) + "</p>"
                        + "</body></html>";
                return new StubServer.Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The ladder for one team, as GroupApi.fetchGroupBadges(team, 2) reads it (GroupBadge). */
    static List<JsonObject> teamBadges(StubServer.Request request, CommunityRoutes.Data data) {
        JsonObject team = data.byId("teams", Long.parseLong(request.group(1)));
        long teamId = team.get("id").getAsLong();
        String base = request.server.baseUrl();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : ladder(request.store)) {
            boolean won = awarded(team, b);
            int id = b.get("id").getAsInt();
            String page = base + "web/teams/" + teamId + "/badges/" + id + "/";
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", str(b, "title"));
            o.addProperty("description", str(b, "description"));
            o.addProperty("img", str(b, "img"));
            o.addProperty("is_awarded", won);
            o.addProperty("points", b.get("points").getAsInt());
            o.addProperty("team_id", String.valueOf(teamId));
            // Every member of a team that has won a badge holds it.
            o.addProperty("count", String.valueOf(won ? team.get("size").getAsInt() : 0));
            o.addProperty("share_img", page + "share/");
            JsonObject urls = new JsonObject();
            urls.addProperty("wechat", page + "?source=wechat");
            urls.addProperty("weibo", page + "?source=weibo");
            urls.addProperty("qzone", page + "?source=qzone");
            urls.addProperty("solvilix", page);
            o.add("share_urls", urls);
            o.addProperty("share_content", str(b, "share_content").replace("{team}", str(team, "name")));
            out.add(o);
        }
        return out;
    }

    private static List<JsonObject> ladder(Store store) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonObject section = store.seed.has("group_badges") ? store.seed.getAsJsonObject("group_badges") : new JsonObject();
        JsonArray badges = section.has("badges") ? section.getAsJsonArray("badges") : new JsonArray();
        for (JsonElement e : badges) {
            out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> Integer.compare(a.get("points").getAsInt(), b.get("points").getAsInt()));
        return out;
    }

    private static JsonObject ladderBadge(Store store, int id) {
        for (JsonObject b : ladder(store)) {
            if (b.get("id").getAsInt() == id) {
                return b;
            }
        }
        throw new StubServer.Refusal(404, 404, "no such badge");
    }

    private static boolean awarded(JsonObject team, JsonObject badge) {
        int points = team.has("points") && !team.get("points").isJsonNull() ? team.get("points").getAsInt() : 0;
        return points >= badge.get("points").getAsInt();
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

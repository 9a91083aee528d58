package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the endpoints the newer (Retrofit) forum and group clients use beyond those of
 * CommunityRoutes, CommunityForumRoutes and GroupRoutes, over the same records: searching forum
 * threads by title, and checking a private group's code before joining it (a team's "privy_code";
 * a team without one needs none).
 */
class BizForumGroupRoutes {

    static void register(StubServer server) {
        final CommunityRoutes.Data data = CommunityRoutes.of(server.store);

        // Threads whose title holds the target text, newest first: {total, objects}.
        server.route("GET", "/api/v1/forum/thread/search/", request -> {
            String target = request.param("target");
            String needle = target == null ? "" : target.trim().toLowerCase(Locale.ROOT);
            synchronized (data) {
                List<JsonObject> found = new ArrayList<JsonObject>();
                JsonArray threads = data.list("threads");
                for (int i = threads.size() - 1; i >= 0; i--) {
                    JsonObject t = threads.get(i).getAsJsonObject();
                    if (!needle.isEmpty() && t.has("title") && !t.get("title").isJsonNull()
                            && t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                        found.add(t);
                    }
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", found.size());
                page.add("objects", StubServer.GSON.toJsonTree(CommunityRoutes.page(found, request)));
                return page;
            }
        });

        // A private group's code: {validate}.
        server.route("POST", "/api/v1/team/privy_code/", request -> {
            request.user();
            String code = request.param("privy_code");
            String teamId = request.param("team_id");
            if (teamId == null) {
                throw new StubServer.Refusal("缺少小组");
            }
            synchronized (data) {
                JsonObject team = data.byId("teams", Long.parseLong(teamId));
                boolean valid = !team.has("privy_code") || team.get("privy_code").isJsonNull()
                        || team.get("privy_code").getAsString().equalsIgnoreCase(code == null ? "" : code.trim());
                JsonObject out = new JsonObject();
                out.addProperty("validate", valid);
                return out;
            }
        });
    }
}

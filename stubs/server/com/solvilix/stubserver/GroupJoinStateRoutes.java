package com.solvilix.stubserver;

import com.google.gson.JsonObject;

/**
 * Stand-in for what group creation is gated on (biz.group GroupCreateEntranceActivity, through
 * GroupApi): whether the user is in a group now and whether the user has ever been in one
 * ("team_membership_log": {user_id, team_id}, a record GroupRoutes adds when a member quits), and
 * the user's word stats for today, with the number of days the user has checked in (the
 * community "checkins").
 */
class GroupJoinStateRoutes {

    static void register(StubServer server) {
        final CommunityRoutes.Data data = CommunityRoutes.of(server.store);

        server.route("GET", "/api/v1/team/membership_log", request -> {
            int userId = request.user().userId;
            synchronized (data) {
                boolean inTeam = !data.ofUser("team_members", userId).isEmpty();
                JsonObject out = new JsonObject();
                out.addProperty("in_team", inTeam);
                out.addProperty("joined", inTeam || !data.ofUser("team_membership_log", userId).isEmpty());
                return out;
            }
        });

        server.route("GET", "/api/v1/bdc/stats/today/", request -> {
            int userId = request.user().userId;
            synchronized (data) {
                JsonObject out = new JsonObject();
                out.addProperty("num_checkin_days", data.ofUser("checkins", userId).size());
                out.addProperty("num_today", 0);
                return out;
            }
        });
    }
}

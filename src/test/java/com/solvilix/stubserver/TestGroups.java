/*
 * Scans a user's team_members records in the stub server's community data, under that data's lock,
 * for one whose team_id equals the given team.
 */
package com.solvilix.stubserver;

import com.google.gson.JsonObject;

/**
 * Test code only: reads a stub server's group memberships.
 */
public class TestGroups {

    public static boolean isMember(StubServer server, int userId, long teamId) {
        CommunityRoutes.Data data = CommunityRoutes.of(server.store);
        // Holds the data's monitor for the whole scan, so code that also synchronizes on it cannot
        // change the records midway.
        synchronized (data) {
            for (JsonObject m : data.ofUser("team_members", userId)) {
                if (m.get("team_id").getAsLong() == teamId) {
                    return true;
                }
            }
            return false;
        }
    }
}

package com.solvilix.stubserver;

/**
 * Test code only: puts a check-in on a past day for a user of a stub server (the app can only
 * check in today), to build the runs of days the time machine looks at.
 */
public class TestCheckins {

    public static void checkInDaysAgo(StubServer server, String username, int daysAgo) {
        CommunityRoutes.Data data = CommunityRoutes.of(server.store);
        int userId = server.store.userByName(username).userId;
        synchronized (data) {
            String date = CommunityCheckinRoutes.daysAgo(daysAgo);
            if (CommunityCheckinRoutes.checkinOn(data, userId, date) == null) {
                CommunityCheckinRoutes.add(data, userId, date, "", false);
            }
        }
    }

    public static boolean checkedInToday(StubServer server, String username) {
        CommunityRoutes.Data data = CommunityRoutes.of(server.store);
        synchronized (data) {
            return CommunityCheckinRoutes.checkinOn(data, server.store.userByName(username).userId,
                    CommunityCheckinRoutes.today()) != null;
        }
    }
}

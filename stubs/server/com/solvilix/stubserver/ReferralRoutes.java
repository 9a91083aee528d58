package com.solvilix.stubserver;

import com.google.gson.JsonObject;

/**
 * Stand-in for the backend's referral (invite friends) endpoint: the signed-in user's invite
 * link, one per user.
 */
class ReferralRoutes {

    static void register(StubServer server) {
        server.route("GET", "/api/v1/referral/code/", request -> {
            Store.User user = request.user();
            JsonObject out = new JsonObject();
            out.addProperty("referral_url", request.server.baseUrl() + "invite/" + user.username + "/");
            return out;
        });
    }
}

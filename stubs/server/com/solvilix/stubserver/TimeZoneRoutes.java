package com.solvilix.stubserver;

import com.solvilix.stubserver.StubServer.Refusal;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the backend's time-zone setting (the app's CheckinApi, api/v1/checkin/user_timezone/),
 * read by the other-settings screen:
 * - GET api/v1/checkin/user_timezone/         the signed-in user's zone, {timezone}; seed.json's
 *                                              "time_zones" {"default", "users": {user id: zone}}
 * - GET api/v1/checkin/user_timezone/?gps=…   the zone at an encrypted position, and
 * - PUT api/v1/checkin/user_timezone/         setting the zone from one: positions come from a
 *   device's location service, which this machine does not have, so no position is known and both
 *   are refused.
 */
class TimeZoneRoutes {

    static void register(StubServer server) {
        final Map<Integer, String> zones = new HashMap<Integer, String>();
        String fallback = "Asia/Shanghai";
        if (server.store.seed.has("time_zones")) {
            com.google.gson.JsonObject seed = server.store.seed.getAsJsonObject("time_zones");
            if (seed.has("default")) {
                fallback = seed.get("default").getAsString();
            }
            if (seed.has("users")) {
                for (Map.Entry<String, com.google.gson.JsonElement> e : seed.getAsJsonObject("users").entrySet()) {
                    zones.put(Integer.parseInt(e.getKey()), e.getValue().getAsString());
                }
            }
        }
        final String defaultZone = fallback;

        server.route("GET", "/api/v1/checkin/user_timezone/", request -> {
            Store.User user = request.user();
            if (request.param("gps") != null) {
                throw new Refusal("无法识别当前位置");
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            synchronized (zones) {
                data.put("timezone", zones.containsKey(user.userId) ? zones.get(user.userId) : defaultZone);
            }
            return data;
        });

        server.route("PUT", "/api/v1/checkin/user_timezone/", request -> {
            request.user();
            throw new Refusal("无法识别当前位置");
        });
    }
}

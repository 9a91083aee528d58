package com.solvilix.stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the voice check-in reminder (biz.checkin.reminder through CheckinApi): each user's
 * reminder time ("HH:MM", empty while none is set), read, set, or turned off ("disabled=1").
 */
class ReminderRoutes {

    static void register(StubServer server) {
        final Map<Integer, String> times = new HashMap<Integer, String>();

        server.route("GET", "/api/v1/checkin/voice_remind/", request -> {
            int userId = request.user().userId;
            synchronized (times) {
                return options(times.get(userId));
            }
        });
        server.route("PUT", "/api/v1/checkin/voice_remind/", request -> {
            int userId = request.user().userId;
            synchronized (times) {
                if ("1".equals(request.param("disabled"))) {
                    times.remove(userId);
                    return options(null);
                }
                String hour = request.param("hour");
                String minute = request.param("minute");
                if (hour == null || minute == null || !hour.matches("([01]\\d|2[0-3])") || !minute.matches("[0-5]\\d")) {
                    throw new StubServer.Refusal("提醒时间不正确");
                }
                times.put(userId, hour + ":" + minute);
                return options(times.get(userId));
            }
        });
    }

    private static JsonObject options(String time) {
        JsonObject out = new JsonObject();
        out.addProperty("remind_time", time == null ? "" : time);
        return out;
    }
}

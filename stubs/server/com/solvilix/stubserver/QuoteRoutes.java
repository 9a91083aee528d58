package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the backend's quote of the day (每日一句, DailyQuoteActivity): one day's quote by
 * date (yyyy-MM-dd, or "today"), all the quotes up to today (batch), and a single quote (api/v1).
 * No session is needed. Seeded from seed.json's "quotes" ({days_ago, content, translation,
 * author, origin_img_urls, share_img_urls, share_urls}); a quote's assign_date is the day the
 * server started less days_ago, so there is always a quote for today.
 */
class QuoteRoutes {

    static void register(StubServer server) {
        final List<JsonObject> quotes = new ArrayList<JsonObject>();
        JsonObject seed = server.store.seed;
        if (seed.has("quotes")) {
            for (JsonElement e : seed.getAsJsonArray("quotes")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                q.addProperty("assign_date", daysAgo(q.remove("days_ago").getAsInt()));
                quotes.add(q);
            }
        }

        server.route("GET", "/api/v2/quote/quotes/batch/", request -> {
            JsonArray out = new JsonArray();
            String today = daysAgo(0);
            for (JsonObject q : quotes) {
                if (q.get("assign_date").getAsString().compareTo(today) <= 0) {
                    out.add(q);
                }
            }
            return out;
        });
        server.route("GET", "/api/v2/quote/quotes/([^/]+)/", request -> {
            String date = request.group(1);
            if ("today".equals(date)) {
                date = daysAgo(0);
            }
            JsonObject q = on(quotes, date);
            if (q == null) {
                throw new StubServer.Refusal(404, 404, "这一天没有每日一句");
            }
            return q;
        });
        server.route("GET", "/api/v1/quote/", request -> {
            JsonObject q = on(quotes, daysAgo(0));
            if (q == null) {
                throw new StubServer.Refusal(404, 404, "今天没有每日一句");
            }
            return q;
        });
    }

    private static JsonObject on(List<JsonObject> quotes, String date) {
        for (JsonObject q : quotes) {
            if (q.get("assign_date").getAsString().equals(date)) {
                return q;
            }
        }
        return null;
    }

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}

package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the backend's reading-stats endpoint (the reader's "reading progress" tab): the
 * signed-in user's figures for the last 7 days, newest first, each day both on its own (daily)
 * and added up to that day (accumulative): finished articles, encountered words (reading
 * volume) and activated words. Every series is a list of [date "yyyy-MM-dd HH:mm", value as a
 * numeric string]. Seeded from seed.json's "reading_stats": per user the totals from before the
 * recorded days and the recorded days, given as days before the day the server started.
 */
class StatsRoutes {

    static final int DAYS = 7;

    static class Day {
        int daysAgo;
        int finishedArticles;
        int encounteredWords;
        int activatedWords;
    }

    static class UserStats {
        int userId;
        int finishedArticlesBefore;
        int encounteredWordsBefore;
        int activatedWordsBefore;
        List<Day> days = new ArrayList<Day>();
    }

    /** The reading records of one server, by user; a day without a record counts 0. */
    static class Stats {
        final Map<Integer, UserStats> byUser = new LinkedHashMap<Integer, UserStats>();
        /** The day the server started: seed days count back from it. */
        final Calendar start = midnight(Calendar.getInstance());

        Stats(JsonObject seed) {
            if (seed.has("reading_stats")) {
                for (JsonElement e : seed.getAsJsonArray("reading_stats")) {
                    UserStats s = StubServer.GSON.fromJson(e, UserStats.class);
                    byUser.put(s.userId, s);
                }
            }
        }

        synchronized UserStats of(int userId) {
            UserStats s = byUser.get(userId);
            if (s == null) {
                s = new UserStats();
                s.userId = userId;
                byUser.put(userId, s);
            }
            return s;
        }

        /** Days between the start day and today (0 on the start day). */
        int daysSinceStart() {
            long ms = midnight(Calendar.getInstance()).getTimeInMillis() - start.getTimeInMillis();
            return (int) Math.round(ms / 86400000.0);
        }

        /** Adds to today's record of a user (for areas that finish reading). */
        synchronized void record(int userId, int articles, int words, int activated) {
            UserStats s = of(userId);
            int daysAgo = -daysSinceStart();
            Day today = null;
            for (Day d : s.days) {
                if (d.daysAgo == daysAgo) {
                    today = d;
                }
            }
            if (today == null) {
                today = new Day();
                today.daysAgo = daysAgo;
                s.days.add(today);
            }
            today.finishedArticles += articles;
            today.encounteredWords += words;
            today.activatedWords += activated;
        }

        /** The app's Stats for a user: DAYS entries per series, today first. */
        synchronized Map<String, Object> report(int userId) {
            UserStats s = of(userId);
            int shift = daysSinceStart();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 00:00");
            List<List<String>> articlesDaily = new ArrayList<List<String>>();
            List<List<String>> articlesAcc = new ArrayList<List<String>>();
            List<List<String>> wordsDaily = new ArrayList<List<String>>();
            List<List<String>> wordsAcc = new ArrayList<List<String>>();
            List<List<String>> activatedDaily = new ArrayList<List<String>>();
            List<List<String>> activatedAcc = new ArrayList<List<String>>();
            for (int back = 0; back < DAYS; back++) {
                // back days before today, which is (back - shift) days before the start day
                int daysAgo = back - shift;
                Calendar day = midnight(Calendar.getInstance());
                day.add(Calendar.DAY_OF_MONTH, -back);
                String date = format.format(day.getTime());
                int articles = 0, words = 0, activated = 0;
                int articlesSum = s.finishedArticlesBefore, wordsSum = s.encounteredWordsBefore,
                        activatedSum = s.activatedWordsBefore;
                for (Day d : s.days) {
                    if (d.daysAgo == daysAgo) {
                        articles += d.finishedArticles;
                        words += d.encounteredWords;
                        activated += d.activatedWords;
                    }
                    if (d.daysAgo >= daysAgo) {
                        articlesSum += d.finishedArticles;
                        wordsSum += d.encounteredWords;
                        activatedSum += d.activatedWords;
                    }
                }
                articlesDaily.add(pair(date, articles));
                articlesAcc.add(pair(date, articlesSum));
                wordsDaily.add(pair(date, words));
                wordsAcc.add(pair(date, wordsSum));
                activatedDaily.add(pair(date, activated));
                activatedAcc.add(pair(date, activatedSum));
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("length", DAYS);
            m.put("encountered_words_daily", wordsDaily);
            m.put("encountered_words_accumulative", wordsAcc);
            m.put("activated_words_daily", activatedDaily);
            m.put("activated_words_accumulative", activatedAcc);
            m.put("finished_articles_daily", articlesDaily);
            m.put("finished_articles_accumulative", articlesAcc);
            return m;
        }
    }

    private static final Map<Store, Stats> STATS = new WeakHashMap<Store, Stats>();

    /** The reading records kept for a store (one per server); other areas add to them with record(). */
    static Stats of(Store store) {
        synchronized (STATS) {
            Stats stats = STATS.get(store);
            if (stats == null) {
                stats = new Stats(store.seed);
                STATS.put(store, stats);
            }
            return stats;
        }
    }

    static void register(StubServer server) {
        final Stats data = of(server.store);

        server.route("GET", "/api/v1/read/stats/", request -> data.report(request.user().userId));
    }

    private static List<String> pair(String date, int value) {
        List<String> p = new ArrayList<String>();
        p.add(date);
        p.add(String.valueOf(value));
        return p;
    }

    private static Calendar midnight(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}

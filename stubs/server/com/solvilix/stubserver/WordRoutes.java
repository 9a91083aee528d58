/*
 * Serves word lookups, learning-list changes, and example and note queries from one mutable copy
 * of the seed's "words" section, held in a Data object. register builds that object and files it
 * in DATA under the server's store, so of gives null for a store whose routes were never
 * registered. Learnings sit in their own array, deep-copied from the seed, and nextLearningId
 * starts one past the highest seeded id so that new ids don't collide with seeded ones. Every
 * route locks the Data object before it reads or changes anything, and matches is a synchronized
 * method on that same object, so the reading routes share the lock. Lookups are linear scans: a
 * word matches a vocabulary's content ignoring case, and a learning is found either by user and
 * vocabulary id or by its own id, which refuses another user's learning with 403 and an unknown id
 * with 404. The search and the example and note lists answer with deep copies, so changes to an
 * answer never reach the stored entries.
 */
package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the backend's word endpoints used by the word-search screen and panel: look a word
 * up in a small dictionary (seed.json "words": vocabularies with pronunciations and Chinese /
 * English (Collins) senses), its system example sentences and notes, and the user's learning list
 * (add a word, forget it, pick its Collins sense). Learnings and notes live in memory; the reading
 * routes match an article's words against them (matches).
 */
class WordRoutes {

    static class Data {
        final JsonObject root;
        final JsonArray learnings = new JsonArray();
        int nextLearningId = 1;

        Data(JsonObject seed) {
            root = seed.has("words") ? seed.getAsJsonObject("words").deepCopy() : new JsonObject();
            for (JsonElement e : list("learnings")) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                learnings.add(l);
                nextLearningId = Math.max(nextLearningId, l.get("id").getAsInt() + 1);
            }
        }

        JsonArray list(String name) {
            if (!root.has(name)) {
                root.add(name, new JsonArray());
            }
            return root.getAsJsonArray(name);
        }

        JsonObject vocabulary(String word) {
            for (JsonElement e : list("vocabularies")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("content").getAsString().equalsIgnoreCase(word)) {
                    return v;
                }
            }
            return null;
        }

        JsonObject vocabulary(long id) {
            for (JsonElement e : list("vocabularies")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("id").getAsLong() == id) {
                    return v;
                }
            }
            return null;
        }

        JsonObject learning(int userId, long vocabularyId) {
            for (JsonElement e : learnings) {
                JsonObject l = e.getAsJsonObject();
                if (l.get("user_id").getAsInt() == userId && l.get("vocabulary_id").getAsLong() == vocabularyId) {
                    return l;
                }
            }
            return null;
        }

        JsonObject learningById(int userId, long id) {
            for (JsonElement e : learnings) {
                JsonObject l = e.getAsJsonObject();
                if (l.get("id").getAsLong() == id) {
                    if (l.get("user_id").getAsInt() != userId) {
                        throw new StubServer.Refusal(403, 403, "不是你的单词");
                    }
                    return l;
                }
            }
            throw new StubServer.Refusal(404, 404, "没有这个单词");
        }

        /**
         * The dictionary's words met in a text, each as {word, variants: the forms it takes there}:
         * with learned, the words of the user's list that are not forgotten; else the others.
         */
        synchronized List<Map<String, Object>> matches(int userId, JsonArray paragraphs, boolean learned) {
            Set<String> tokens = new LinkedHashSet<String>();
            for (JsonElement p : paragraphs) {
                for (String token : p.getAsString().split("[^A-Za-z'-]+")) {
                    if (!token.isEmpty()) {
                        tokens.add(token);
                    }
                }
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (JsonElement e : list("vocabularies")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject l = learning(userId, v.get("id").getAsLong());
                if ((l != null && !l.get("forgotten").getAsBoolean()) != learned) {
                    continue;
                }
                String word = v.get("content").getAsString().toLowerCase();
                List<String> variants = new ArrayList<String>();
                for (String token : tokens) {
                    String t = token.toLowerCase();
                    if (t.equals(word) || t.equals(word + "s") || t.equals(word + "es") || t.equals(word + "ed")
                            || t.equals(word + "d") || t.equals(word + "ing")) {
                        variants.add(token);
                    }
                }
                if (!variants.isEmpty()) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("word", word);
                    m.put("variants", variants);
                    out.add(m);
                }
            }
            return out;
        }
    }

    /** The word data kept for a store (one per server), shared with ReadingRoutes. */
    static final Map<Store, Data> DATA = new WeakHashMap<Store, Data>();

    static Data of(Store store) {
        synchronized (DATA) {
            return DATA.get(store);
        }
    }

    static void register(StubServer server) {
        final Data data = new Data(server.store.seed);
        synchronized (DATA) {
            DATA.put(server.store, data);
        }

        // A word: {id, content, sense_id, num_sense, learning_id (-1 when not in the user's list),
        // pronunciations, definitions {cn, en}, audio_name, audio_addresses, retention}.
        server.route("GET", "/api/v1/bdc/search/", request -> {
            String word = request.param("word");
            if (word == null || word.trim().isEmpty()) {
                throw new StubServer.Refusal("请输入要查的单词");
            }
            Store.User user = request.userOrNull();
            synchronized (data) {
                JsonObject v = data.vocabulary(word.trim());
                if (v == null) {
                    throw new StubServer.Refusal("没有找到单词 " + word.trim());
                }
                JsonObject out = v.deepCopy();
                out.addProperty("object_id", v.get("id").getAsLong()); // the reader's word panel's name for it
                JsonObject learning = user == null ? null : data.learning(user.userId, v.get("id").getAsLong());
                out.addProperty("learning_id", learning == null ? -1 : learning.get("id").getAsLong());
                out.addProperty("sense_id", learning == null ? 0 : learning.get("sense_id").getAsInt());
                out.addProperty("retention", learning == null ? 0 : learning.get("retention").getAsInt());
                JsonObject definitions = v.getAsJsonObject("definitions");
                out.addProperty("num_sense", definitions.has("en") ? definitions.getAsJsonArray("en").size() : 0);
                return out;
            }
        });

        // Adds the word to the user's list (once); answers {"id": learning id}.
        server.route("POST", "/api/v1/bdc/learning/", request -> {
            int userId = request.user().userId;
            long vocabularyId;
            try {
                vocabularyId = Long.parseLong(request.param("id"));
            } catch (RuntimeException e) {
                throw new StubServer.Refusal("没有这个单词");
            }
            synchronized (data) {
                if (data.vocabulary(vocabularyId) == null) {
                    throw new StubServer.Refusal("没有这个单词");
                }
                JsonObject learning = data.learning(userId, vocabularyId);
                if (learning == null) {
                    learning = new JsonObject();
                    learning.addProperty("id", data.nextLearningId++);
                    learning.addProperty("user_id", userId);
                    learning.addProperty("vocabulary_id", vocabularyId);
                    learning.addProperty("sense_id", 0);
                    learning.addProperty("retention", 1);
                    learning.addProperty("forgotten", false);
                    data.learnings.add(learning);
                }
                JsonObject out = new JsonObject();
                out.addProperty("id", learning.get("id").getAsLong());
                return out;
            }
        });

        // Marks a learning forgotten (forget=1): it is learned again from the start.
        server.route("PUT", "/api/v1/bdc/learning/(\\d+)/", request -> {
            int userId = request.user().userId;
            long id = Long.parseLong(request.group(1));
            if (!"1".equals(request.param("forget"))) {
                throw new StubServer.Refusal("参数不对");
            }
            synchronized (data) {
                JsonObject learning = data.learningById(userId, id);
                learning.addProperty("forgotten", true);
                learning.addProperty("retention", 0);
                JsonObject out = new JsonObject();
                out.addProperty("id", id);
                return out;
            }
        });

        // Picks the Collins sense shown for the learning's word.
        server.route("PUT", "/api/v1/bdc/learning/(\\d+)/sense/", request -> {
            int userId = request.user().userId;
            long id = Long.parseLong(request.group(1));
            int sense;
            try {
                sense = Integer.parseInt(request.param("sense_id"));
            } catch (RuntimeException e) {
                throw new StubServer.Refusal("参数不对");
            }
            synchronized (data) {
                JsonObject learning = data.learningById(userId, id);
                JsonObject v = data.vocabulary(learning.get("vocabulary_id").getAsLong());
                JsonObject definitions = v.getAsJsonObject("definitions");
                int count = definitions.has("en") ? definitions.getAsJsonArray("en").size() : 0;
                if (sense < 0 || sense >= count) {
                    throw new StubServer.Refusal("没有这个释义");
                }
                learning.addProperty("sense_id", sense);
                JsonObject out = new JsonObject();
                out.addProperty("id", id);
                out.addProperty("sense_id", sense);
                return out;
            }
        });

        // System example sentences of a word.
        server.route("GET", "/api/v1/bdc/example/sys/", request -> {
            long vocabularyId = longParam(request, "vocabulary_id");
            synchronized (data) {
                return byVocabulary(data.list("examples"), vocabularyId, -1);
            }
        });

        // Everyone's notes on a word, and the user's own.
        server.route("GET", "/api/v1/bdc/note/", request -> {
            request.user();
            long vocabularyId = longParam(request, "vocabulary_id");
            synchronized (data) {
                return byVocabulary(data.list("notes"), vocabularyId, -1);
            }
        });
        server.route("GET", "/api/v1/bdc/note/mine/", request -> {
            int userId = request.user().userId;
            long vocabularyId = longParam(request, "vocabulary_id");
            synchronized (data) {
                return byVocabulary(data.list("notes"), vocabularyId, userId);
            }
        });
    }

    private static long longParam(StubServer.Request request, String name) {
        try {
            return Long.parseLong(request.param(name));
        } catch (RuntimeException e) {
            throw new StubServer.Refusal("没有这个单词");
        }
    }

    /** The entries of one word; with userId >= 0 only that user's. */
    private static JsonArray byVocabulary(JsonArray all, long vocabularyId, int userId) {
        List<JsonElement> matched = new ArrayList<JsonElement>();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("vocabulary_id").getAsLong() != vocabularyId) continue;
            if (userId >= 0 && (!o.has("user_id") || o.get("user_id").getAsInt() != userId)) continue;
            matched.add(o.deepCopy());
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : matched) out.add(e);
        return out;
    }
}

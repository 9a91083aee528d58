/*
 * register builds one Data over a deep copy of the seed's exam section, so writes by the routes
 * leave the seed object unchanged, and every route except the audio one holds that object's lock
 * while it reads or changes the lists. Data's lookups refuse unknown ids, and its exam check
 * refuses exams the user has not unlocked. A user's part state is made on its first lookup, a
 * section state when a caller asks for one to be made, and an answer when it is first submitted.
 * Grading, redo and answer submission write section scores first, then call recount, which
 * rebuilds the part's score and progress from those section records.
 */
package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the exam assistant (biz.exam.assistant, api.redeem): redeem codes that unlock an
 * exam, the exam book and its exams, an exam's parts with the user's state in each, the prizes of
 * a part, sections, and the user's mock status, writing grade, sync and redo. Seeded from
 * seed.json's "exam" section. An exam opens only to users who redeemed a code for it
 * ("unlocked": [{user_id, exam_id}]); seed users have none. User state (user_exam_parts,
 * user_sections, user_answers) is made on first use and changed by the writes.
 * Also (h9-exam): the answer sheet (questionnaire) of an exam and its scoring, listening
 * articles, and the parts' audio (/exam/audio/{key}: a short WAV tone; addresses starting with /
 * are handed out joined to this server's base URL). A part's mock_status is -1 (not taken), 2
 * (started), 1 (answer sheet open) or 0 (done).
 */
class ExamRoutes {

    static class Data {
        final JsonObject root;

        Data(JsonObject seed) {
            root = seed.has("exam") ? seed.getAsJsonObject("exam").deepCopy() : new JsonObject();
        }

        JsonArray list(String name) {
            if (!root.has(name)) {
                root.add(name, new JsonArray());
            }
            return root.getAsJsonArray(name);
        }

        JsonObject byId(String name, String id) {
            for (JsonElement e : list(name)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
            throw new StubServer.Refusal(200, 404, "not found");
        }

        List<JsonObject> where(String name, String key, String value) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonElement e : list(name)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(key) && o.get(key).getAsString().equals(value)) {
                    out.add(o);
                }
            }
            return out;
        }

        long nextId(String name) {
            long max = 0;
            for (JsonElement e : list(name)) {
                max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
            }
            return max + 1;
        }

        boolean unlocked(int userId, String examId) {
            for (JsonElement e : list("unlocked")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("user_id").getAsInt() == userId && u.get("exam_id").getAsString().equals(examId)) {
                    return true;
                }
            }
            return false;
        }

        /** The exam, refused unless the user unlocked it. */
        JsonObject exam(Store.User user, String examId) {
            JsonObject exam = byId("exams", examId);
            if (!unlocked(user.userId, examId)) {
                throw new StubServer.Refusal("请先兑换这套考试");
            }
            return exam;
        }

        /** The user's state in a part, made on first use. */
        JsonObject userExamPart(Store.User user, JsonObject part) {
            for (JsonElement e : list("user_exam_parts")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("user_id").getAsInt() == user.userId
                        && u.get("part_id").getAsString().equals(part.get("id").getAsString())) {
                    return u;
                }
            }
            JsonObject u = new JsonObject();
            u.addProperty("id", String.valueOf(nextId("user_exam_parts")));
            u.addProperty("user_id", user.userId);
            u.addProperty("part_id", part.get("id").getAsString());
            u.addProperty("exam_id", part.get("exam_id").getAsString());
            u.addProperty("mock_status", -1);
            u.addProperty("progress", 0);
            u.addProperty("mock_score", 0);
            u.addProperty("score", 0);
            list("user_exam_parts").add(u);
            return u;
        }

        JsonObject userSection(Store.User user, String sectionId, boolean create) {
            for (JsonElement e : list("user_sections")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("user_id").getAsInt() == user.userId && u.get("section_id").getAsString().equals(sectionId)) {
                    return u;
                }
            }
            if (!create) {
                return null;
            }
            JsonObject u = new JsonObject();
            u.addProperty("id", String.valueOf(nextId("user_sections")));
            u.addProperty("user_id", user.userId);
            u.addProperty("section_id", sectionId);
            u.addProperty("score", 0);
            u.add("images", new JsonArray());
            list("user_sections").add(u);
            return u;
        }

        /**
         * Sets the user's score in a part (under key: score, or mock_score for a mock) to the sum of
         * their sections' scores, and its progress to the share of its sections answered.
         */
        void recount(Store.User user, JsonObject part, String key) {
            List<JsonObject> all = where("sections", "part_id", part.get("id").getAsString());
            double score = 0;
            int done = 0;
            for (JsonObject section : all) {
                JsonObject us = userSection(user, section.get("id").getAsString(), false);
                if (us != null) {
                    done++;
                    score += us.get("score").getAsDouble();
                }
            }
            JsonObject u = userExamPart(user, part);
            u.addProperty(key, score);
            u.addProperty("progress", all.isEmpty() ? 0 : (double) done / all.size());
        }

        /** The id of a section of an exam the user unlocked. */
        String sectionOf(Store.User user, String sectionId) {
            JsonObject part = byId("parts", byId("sections", sectionId).get("part_id").getAsString());
            exam(user, part.get("exam_id").getAsString());
            return sectionId;
        }

        JsonObject question(JsonObject questionnaire, String questionId) {
            for (JsonElement e : questionnaire.getAsJsonArray("questions")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(questionId)) {
                    return e.getAsJsonObject();
                }
            }
            throw new StubServer.Refusal("没有这道题");
        }

        /** The user's kept answer to a question, or null. */
        JsonObject answer(Store.User user, String questionId) {
            for (JsonElement e : list("user_answers")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("user_id").getAsInt() == user.userId && a.get("question_id").getAsString().equals(questionId)) {
                    return a;
                }
            }
            return null;
        }

        JsonObject userSectionById(Store.User user, String id) {
            JsonObject u = byId("user_sections", id);
            if (u.get("user_id").getAsInt() != user.userId) {
                throw new StubServer.Refusal(200, 404, "not found");
            }
            return u;
        }
    }

    static void register(StubServer server) {
        final Data data = new Data(server.store.seed);

        // A code unlocks its exam once; the same user may check it again.
        server.route("GET", "/api/v1/assistant/redeem/", request -> {
            Store.User user = request.user();
            String code = request.param("redeem_code");
            synchronized (data) {
                JsonObject out = new JsonObject();
                JsonObject found = null;
                for (JsonElement e : data.list("redeem_codes")) {
                    if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                        found = e.getAsJsonObject();
                    }
                }
                if (found == null) {
                    out.addProperty("user_redeem_status", false);
                    out.addProperty("msg", "兑换码无效");
                } else if (found.has("used_by") && found.get("used_by").getAsInt() != user.userId) {
                    out.addProperty("user_redeem_status", false);
                    out.addProperty("msg", "兑换码已被使用");
                } else {
                    found.addProperty("used_by", user.userId);
                    String examId = found.get("exam_id").getAsString();
                    if (!data.unlocked(user.userId, examId)) {
                        JsonObject u = new JsonObject();
                        u.addProperty("user_id", user.userId);
                        u.addProperty("exam_id", examId);
                        data.list("unlocked").add(u);
                    }
                    out.addProperty("user_redeem_status", true);
                    out.addProperty("msg", "兑换成功");
                }
                return out;
            }
        });
        server.route("GET", "/api/v1/assistant/books/([^/]+)/", request -> {
            request.user();
            synchronized (data) {
                return data.byId("books", request.group(1)).deepCopy();
            }
        });
        server.route("GET", "/api/v1/assistant/books/([^/]+)/exams/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonArray out = new JsonArray();
                for (JsonObject exam : data.where("exams", "book_id", request.group(1))) {
                    out.add(exam(data, user, exam));
                }
                return out;
            }
        });
        server.route("GET", "/api/v1/assistant/exams/([^/]+)/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                return exam(data, user, data.exam(user, request.group(1)));
            }
        });
        server.route("GET", "/api/v1/assistant/exams/([^/]+)/parts/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                data.exam(user, request.group(1));
                JsonArray out = new JsonArray();
                for (JsonObject part : data.where("parts", "exam_id", request.group(1))) {
                    out.add(part(data, user, part, request.server.baseUrl()));
                }
                return out;
            }
        });
        server.route("GET", "/api/v1/assistant/parts/([^/]+)/awards/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject part = data.byId("parts", request.group(1));
                data.exam(user, part.get("exam_id").getAsString());
                JsonArray out = new JsonArray();
                for (JsonObject award : data.where("awards", "part_id", request.group(1))) {
                    out.add(award.deepCopy());
                }
                return out;
            }
        });
        server.route("GET", "/api/v1/assistant/exams/([^/]+)/parts/([^/]+)/sections/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                data.exam(user, request.group(1));
                JsonArray out = new JsonArray();
                for (JsonObject section : data.where("sections", "part_id", request.group(2))) {
                    JsonObject brief = new JsonObject();
                    brief.add("id", section.get("id"));
                    brief.add("name", section.get("name"));
                    out.add(brief);
                }
                return out;
            }
        });
        server.route("GET", "/api/v1/assistant/sections/([^/]+)/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject section = data.byId("sections", request.group(1));
                JsonObject part = data.byId("parts", section.get("part_id").getAsString());
                data.exam(user, part.get("exam_id").getAsString());
                JsonObject out = section.deepCopy();
                absolute(out, "audio_urls", request.server.baseUrl());
                JsonObject us = data.userSection(user, section.get("id").getAsString(), false);
                if (us != null) {
                    JsonObject u = new JsonObject();
                    u.add("id", us.get("id"));
                    u.add("score", us.get("score"));
                    out.add("user_section", u);
                }
                return out;
            }
        });
        // Body {mock_status} or {mock_status, time}.
        server.route("PUT", "/api/v1/assistant/user_exam_parts/([^/]+)/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject u = data.byId("user_exam_parts", request.group(1));
                if (u.get("user_id").getAsInt() != user.userId) {
                    throw new StubServer.Refusal(200, 404, "not found");
                }
                if (request.param("mock_status") != null) {
                    u.addProperty("mock_status", (int) Double.parseDouble(request.param("mock_status")));
                }
                if (request.param("time") != null) {
                    u.addProperty("time", (long) Double.parseDouble(request.param("time")));
                }
                return userExamPart(u);
            }
        });
        // Body {score}: the user's own grade of a written section.
        server.route("PUT", "/api/v1/assistant/sections/([^/]+)/grade/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject u = data.userSection(user, data.sectionOf(user, request.group(1)), true);
                String score = request.param("score");
                if (score == null) {
                    throw new StubServer.Refusal("请选择分数");
                }
                u.addProperty("score", Double.parseDouble(score));
                // The written part's score is its graded sections' (it has no mock).
                data.recount(user, data.byId("parts", data.byId("sections", request.group(1)).get("part_id").getAsString()), "score");
                return new JsonObject();
            }
        });
        server.route("PUT", "/api/v1/assistant/user_sections/([^/]+)/sync/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                data.userSectionById(user, request.group(1)).addProperty("synced", true);
                return new JsonObject();
            }
        });
        server.route("PUT", "/api/v1/assistant/user_sections/([^/]+)/redo/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject u = data.userSectionById(user, request.group(1));
                // The section is unanswered again: its record and the user's answers in it go.
                data.list("user_sections").remove(u);
                String sectionId = u.get("section_id").getAsString();
                for (int i = data.list("user_answers").size() - 1; i >= 0; i--) {
                    JsonObject a = data.list("user_answers").get(i).getAsJsonObject();
                    if (a.get("user_id").getAsInt() == user.userId && a.get("section_id").getAsString().equals(sectionId)) {
                        data.list("user_answers").remove(i);
                    }
                }
                JsonObject part = data.byId("parts", data.byId("sections", sectionId).get("part_id").getAsString());
                data.recount(user, part, "score");
                return new JsonObject();
            }
        });
        // A photo of the user's written answer to a section (its user section made on first use).
        server.route("POST", "/api/v1/assistant/sections/([^/]+)/images/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject u = data.userSection(user, data.sectionOf(user, request.group(1)), true);
                JsonObject image = new JsonObject();
                image.addProperty("id", u.get("id").getAsString() + "-" + (u.getAsJsonArray("images").size() + 1));
                u.getAsJsonArray("images").add(image);
                return image.deepCopy();
            }
        });
        // Training books (h9-exam): a part's books, each book's description, and the articles.
        server.route("GET", "/api/v1/assistant/parts/([^/]+)/exercise_books/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                data.exam(user, data.byId("parts", request.group(1)).get("exam_id").getAsString());
                JsonArray objects = new JsonArray();
                for (JsonObject book : data.where("exercise_books", "part_id", request.group(1))) {
                    JsonObject o = new JsonObject();
                    o.add("type", book.get("type"));
                    o.add("exercise_book", book.get("exercise_book"));
                    objects.add(o);
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", objects.size());
                page.add("objects", objects);
                return page;
            }
        });
        server.route("GET", "/api/v1/assistant/exercise_books/(listen|read|sentence)/([^/]+)/", request -> {
            request.user();
            synchronized (data) {
                return data.byId(request.group(1) + "_books", request.group(2)).deepCopy();
            }
        });
        // The user's articles of the part's books of one type that are not done, page_size at most.
        server.route("GET", "/api/v1/assistant/parts/([^/]+)/articles/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                data.exam(user, data.byId("parts", request.group(1)).get("exam_id").getAsString());
                int pageSize = request.param("page_size") == null ? 20 : Integer.parseInt(request.param("page_size"));
                JsonArray out = new JsonArray();
                for (JsonObject a : data.where("training_articles", "part_id", request.group(1))) {
                    if (String.valueOf(a.get("part_type").getAsInt()).equals(request.param("part_type"))
                            && a.get("exercise_status").getAsInt() != 1 && out.size() < pageSize) {
                        JsonObject o = a.deepCopy();
                        o.remove("part_id");
                        o.remove("part_type");
                        out.add(o);
                    }
                }
                return out;
            }
        });
        server.route("GET", "/exam/audio/([\\w.-]+)", request -> new StubServer.Page("audio/wav", tone(request.group(1))));
        server.route("GET", "/api/v1/assistant/listen_articles/([^/]+)/", request -> {
            request.user();
            synchronized (data) {
                JsonObject out = data.byId("listen_articles", request.group(1)).deepCopy();
                absolute(out, "audio_addresses", request.server.baseUrl());
                return out;
            }
        });
        // The answer sheet of an exam (the app's client names the exam's id a book id). The right
        // answer of a question comes once the user answered its section.
        server.route("GET", "/api/v1/assistant/books/([^/]+)/questionnaire/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                data.exam(user, request.group(1));
                List<JsonObject> found = data.where("questionnaires", "exam_id", request.group(1));
                if (found.isEmpty()) {
                    throw new StubServer.Refusal(200, 404, "not found");
                }
                JsonObject out = found.get(0).deepCopy();
                for (JsonElement e : out.getAsJsonArray("questions")) {
                    JsonObject q = e.getAsJsonObject();
                    String sectionId = q.get("section_id").getAsString();
                    if (data.userSection(user, sectionId, false) == null) {
                        q.remove("answer");
                        q.remove("note");
                    }
                    JsonObject answer = data.answer(user, q.get("id").getAsString());
                    if (answer != null) {
                        q.add("user_option", answer.get("option"));
                    }
                }
                return out;
            }
        });
        // Body {answers: [{question_id, option}]}: each answer is kept and scored; every section
        // answered (every section of the part while its mock answer sheet is open) gets its score,
        // and the part its score (or mock score) and progress.
        server.route("POST", "/api/v1/assistant/questionnaires/([^/]+)/user_projects/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                JsonObject questionnaire = data.byId("questionnaires", request.group(1));
                data.exam(user, questionnaire.get("exam_id").getAsString());
                JsonObject body = request.json();
                java.util.Set<String> sections = new java.util.LinkedHashSet<String>();
                if (body != null && body.has("answers")) {
                    for (JsonElement e : body.getAsJsonArray("answers")) {
                        JsonObject a = e.getAsJsonObject();
                        JsonObject q = data.question(questionnaire, a.get("question_id").getAsString());
                        JsonObject kept = data.answer(user, q.get("id").getAsString());
                        if (kept == null) {
                            kept = new JsonObject();
                            kept.addProperty("user_id", user.userId);
                            kept.addProperty("question_id", q.get("id").getAsString());
                            kept.addProperty("section_id", q.get("section_id").getAsString());
                            data.list("user_answers").add(kept);
                        }
                        kept.addProperty("option", a.get("option").getAsInt());
                        sections.add(q.get("section_id").getAsString());
                    }
                }
                java.util.Set<String> parts = new java.util.LinkedHashSet<String>();
                for (String sectionId : sections) {
                    parts.add(data.byId("sections", sectionId).get("part_id").getAsString());
                }
                for (String partId : new ArrayList<String>(parts)) {
                    JsonObject u = data.userExamPart(user, data.byId("parts", partId));
                    if (u.get("mock_status").getAsInt() == 1) {
                        for (JsonObject section : data.where("sections", "part_id", partId)) {
                            sections.add(section.get("id").getAsString());
                        }
                    }
                }
                double total = 0;
                for (String sectionId : sections) {
                    double score = 0;
                    for (JsonElement e : questionnaire.getAsJsonArray("questions")) {
                        JsonObject q = e.getAsJsonObject();
                        JsonObject answer = data.answer(user, q.get("id").getAsString());
                        if (q.get("section_id").getAsString().equals(sectionId) && answer != null
                                && answer.get("option").getAsInt() == q.get("answer").getAsInt()) {
                            score += q.get("score").getAsDouble();
                        }
                    }
                    data.userSection(user, sectionId, true).addProperty("score", score);
                    total += score;
                }
                for (String partId : parts) {
                    JsonObject part = data.byId("parts", partId);
                    boolean mock = data.userExamPart(user, part).get("mock_status").getAsInt() == 1;
                    data.recount(user, part, mock ? "mock_score" : "score");
                }
                JsonObject out = new JsonObject();
                out.addProperty("id", String.valueOf(data.nextId("user_projects")));
                out.addProperty("project_id", questionnaire.get("id").getAsString());
                out.addProperty("score", total);
                JsonObject kept = out.deepCopy();
                kept.addProperty("user_id", user.userId);
                data.list("user_projects").add(kept);
                return out;
            }
        });
    }

    private static JsonObject exam(Data data, Store.User user, JsonObject exam) {
        JsonObject out = new JsonObject();
        out.add("id", exam.get("id"));
        out.add("name", exam.get("name"));
        out.add("book_id", exam.get("book_id"));
        out.add("ex_book_listen", exam.get("ex_book_listen"));
        out.add("ex_book_read", exam.get("ex_book_read"));
        double total = 0;
        if (data.unlocked(user.userId, exam.get("id").getAsString())) {
            for (JsonObject part : data.where("parts", "exam_id", exam.get("id").getAsString())) {
                JsonObject u = data.userExamPart(user, part);
                total += Math.max(u.get("score").getAsDouble(), u.get("mock_score").getAsDouble());
            }
        }
        out.addProperty("total_score", total);
        return out;
    }

    private static JsonObject part(Data data, Store.User user, JsonObject part, String base) {
        JsonObject out = part.deepCopy();
        out.remove("exam_id");
        absolute(out, "audio_urls", base);
        absolute(out, "tip_audio_urls", base);
        out.add("user_exampart", userExamPart(data.userExamPart(user, part)));
        return out;
    }

    /** Addresses starting with / become this server's: base + the path without its /. */
    private static void absolute(JsonObject o, String key, String base) {
        if (!o.has(key)) {
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : o.getAsJsonArray(key)) {
            String url = e.getAsString();
            out.add(url.startsWith("/") ? base + url.substring(1) : url);
        }
        o.add(key, out);
    }

    /**
     * A WAV file (8 kHz, 8-bit mono) of a quiet 440 Hz tone, as long as the key's length in tenths
     * of a second (at least one second), so each audio key has its own sound.
     */
    static byte[] tone(String key) {
        int samples = 8000 * Math.max(1, key.length() / 10);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + 20 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return b.array();
    }

    private static JsonObject userExamPart(JsonObject u) {
        JsonObject out = new JsonObject();
        out.add("id", u.get("id"));
        out.add("exam_id", u.get("exam_id"));
        out.add("mock_status", u.get("mock_status"));
        out.add("progress", u.get("progress"));
        out.add("mock_score", u.get("mock_score"));
        out.add("score", u.get("score"));
        if (u.has("time")) {
            out.add("time", u.get("time"));
        }
        return out;
    }
}

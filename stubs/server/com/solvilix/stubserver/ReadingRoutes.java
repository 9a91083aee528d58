package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.BookRoutes.Article;
import com.solvilix.stubserver.BookRoutes.Book;
import com.solvilix.stubserver.BookRoutes.Books;
import com.solvilix.stubserver.StubServer.Refusal;
import com.solvilix.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's reading endpoints (the reading pages): a chapter's content as article
 * XML (article_content > para > sent), its word matches and phrase annotations, finishing a
 * chapter, an intensive chapter's quizzes and the user's saved answers, and buying a book with
 * coins. Chapter texts come from seed.json's "article_texts" ({"article id": ["paragraph", ...]})
 * and quizzes from "article_quizzes" ({"article id": [quiz, ...]}), a chapter's least reading time
 * from "article_min_used_seconds" ({"article id": seconds}). A chapter opens only when it
 * is a trial chapter, already finished, or its book was bought; buying spends the book's price
 * from the user's coins (CoinsRoutes) and is refused when they are short (seed users have none).
 * A chapter's word matches come from the user's word list (WordRoutes).
 */
class ReadingRoutes {

    /** Saved answers per user: quiz id → "choiceId,choiceId". */
    static class Answers {
        final Map<Integer, Map<Long, String>> byUser = new LinkedHashMap<Integer, Map<Long, String>>();

        synchronized Map<Long, String> of(int userId) {
            Map<Long, String> m = byUser.get(userId);
            if (m == null) {
                m = new LinkedHashMap<Long, String>();
                byUser.put(userId, m);
            }
            return m;
        }
    }

    static void register(StubServer server) {
        final Books data;
        synchronized (BookRoutes.BOOKS) {
            data = BookRoutes.BOOKS.get(server.store);
        }
        final CoinsRoutes.Coins coins = CoinsRoutes.of(server.store);
        final JsonObject texts = server.store.seed.has("article_texts")
                ? server.store.seed.getAsJsonObject("article_texts") : new JsonObject();
        final JsonObject quizzes = server.store.seed.has("article_quizzes")
                ? server.store.seed.getAsJsonObject("article_quizzes") : new JsonObject();
        // The least reading time (seconds) a chapter asks for before it can be finished; none
        // for a chapter not listed.
        final JsonObject minSeconds = server.store.seed.has("article_min_used_seconds")
                ? server.store.seed.getAsJsonObject("article_min_used_seconds") : new JsonObject();
        final Answers answers = new Answers();
        final StatsRoutes.Stats stats = StatsRoutes.of(server.store);

        server.route("GET", "/api/v1/read/article/(\\d+)/content/", request -> {
            long id = Long.parseLong(request.group(1));
            Book b = bookOf(data, id);
            Article a = article(b, id);
            Store.User user = request.user();
            boolean finished = data.finishedOf(user).contains(id);
            if (!a.isTrial && !finished && !purchased(data, user, b.id)) {
                throw new Refusal("阅读该章节请先购买本书完整版");
            }
            if (!texts.has(String.valueOf(id))) {
                throw new Refusal(404, 404, "这一章还没有内容");
            }
            Map<String, Object> source = new LinkedHashMap<String, Object>();
            source.put("name_en", "");
            source.put("name_cn", b.nameCn);
            source.put("logo_url", b.coverUrl);
            source.put("available_in_china", true);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", a.id);
            m.put("book_id", b.id);
            m.put("title_cn", a.titleCn);
            m.put("title_en", a.titleEn);
            m.put("content_en", articleXml(id, texts.getAsJsonArray(String.valueOf(id))));
            // The older article reader (ArticleActivity) reads the same XML as "content".
            m.put("content", m.get("content_en"));
            m.put("length", a.length);
            m.put("is_finished", finished);
            m.put("status", finished ? 1 : 0);
            m.put("quiz_type", quizType(quizzes, id));
            m.put("min_used_seconds", minSeconds.has(String.valueOf(id)) ? minSeconds.get(String.valueOf(id)).getAsInt() : 0);
            m.put("intensity", b.intensity);
            m.put("summary", a.summary);
            m.put("book_cover_url", b.coverUrl);
            m.put("source", source);
            return m;
        });

        // The chapter's words matched against the user's vocabulary (WordRoutes): "match/" gives the
        // words of the user's list, "match/unlearned/" the dictionary's other words in the text.
        server.route("GET", "/api/v1/read/article/(\\d+)/match/(unlearned/)?", request -> {
            long id = Long.parseLong(request.group(1));
            bookOf(data, id);
            int userId = request.user().userId;
            JsonArray paragraphs = texts.has(String.valueOf(id)) ? texts.getAsJsonArray(String.valueOf(id)) : new JsonArray();
            return WordRoutes.of(server.store).matches(userId, paragraphs, request.group(2) == null);
        });

        // No phrase groups are kept here.
        server.route("GET", "/api/v1/read/article/(\\d+)/annotation/", request -> {
            bookOf(data, Long.parseLong(request.group(1)));
            return new ArrayList<Object>();
        });

        // Finishing a chapter ("operation" finish): it counts towards the book's progress and the
        // user's reading stats.
        server.route("PUT|POST", "/api/v1/read/article/(\\d+)/progress/", request -> {
            long id = Long.parseLong(request.group(1));
            Book b = bookOf(data, id);
            Article a = article(b, id);
            Store.User user = request.user();
            if (!"finish".equals(request.param("operation"))) {
                throw new Refusal("不支持的操作");
            }
            synchronized (data) {
                if (!a.isTrial && !purchased(data, user, b.id) && !data.finishedOf(user).contains(id)) {
                    throw new Refusal("阅读该章节请先购买本书完整版");
                }
                // A chapter finished for the first time counts in today's reading stats (one
                // article, its length in words) and today's reading task for the check-in.
                if (data.finishedOf(user).add(id)) {
                    stats.record(user.userId, 1, a.length, 0);
                    CommunityCheckinRoutes.chapterRead(server.store, user.userId);
                }
            }
            ReviewRoutes.finished(server.store, user, id, request.param("used_time"));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", id);
            m.put("is_finished", true);
            return m;
        });

        server.route("GET", "/api/v1/read/article/(\\d+)/quiz/", request -> {
            long id = Long.parseLong(request.group(1));
            bookOf(data, id);
            return quizzes.has(String.valueOf(id)) ? quizzes.getAsJsonArray(String.valueOf(id)) : new JsonArray();
        });

        server.route("GET", "/api/v1/read/article/(\\d+)/language_point/", request -> {
            bookOf(data, Long.parseLong(request.group(1)));
            return new ArrayList<Object>();
        });

        // The user's answers to the chapter's quizzes, with how many are right.
        server.route("GET", "/api/v1/read/article/(\\d+)/answers/", request -> {
            long id = Long.parseLong(request.group(1));
            bookOf(data, id);
            Map<Long, String> mine = answers.of(request.user().userId);
            JsonArray list = quizzes.has(String.valueOf(id)) ? quizzes.getAsJsonArray(String.valueOf(id)) : new JsonArray();
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            int correct = 0;
            synchronized (answers) {
                for (JsonElement e : list) {
                    JsonObject quiz = e.getAsJsonObject();
                    long quizId = quiz.get("id").getAsLong();
                    String choice = mine.get(quizId);
                    if (choice == null) {
                        continue;
                    }
                    boolean right = choice.equals(rightChoices(quiz));
                    correct += right ? 1 : 0;
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("quiz_id", quizId);
                    m.put("choice_id", choice);
                    m.put("is_correct", right);
                    items.add(m);
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("correct_num", correct);
            m.put("quiz_num", list.size());
            m.put("used_time", 0);
            m.put("answers", items);
            return m;
        });

        // Saves answers: one field per quiz, named by its id, valued "choiceId,choiceId" (empty
        // clears it).
        server.route("POST", "/api/v1/read/quiz/answers/", request -> {
            Map<Long, String> mine = answers.of(request.user().userId);
            int saved = 0;
            for (Map.Entry<String, JsonElement> q : quizzes.entrySet()) {
                for (JsonElement e : q.getValue().getAsJsonArray()) {
                    String quizId = e.getAsJsonObject().get("id").getAsString();
                    String value = request.param(quizId);
                    if (value != null) {
                        synchronized (answers) {
                            if (value.isEmpty()) {
                                mine.remove(Long.parseLong(quizId));
                            } else {
                                mine.put(Long.parseLong(quizId), value);
                            }
                        }
                        saved++;
                    }
                }
            }
            if (saved == 0) {
                throw new Refusal("没有可保存的答案");
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("saved", saved);
            return m;
        });

        // Buying a book spends its price in coins; a short balance is refused and buys nothing.
        server.route("POST", "/api/v1/read/book/(\\d+)/purchase/", request -> {
            Store.User user = request.user();
            Book b = data.book(Long.parseLong(request.group(1)));
            synchronized (data) {
                if (purchased(data, user, b.id)) {
                    throw new Refusal("你已经购买过这本书");
                }
                coins.spend(user.userId, b.price, "贝壳余额不足，请先充值");
                Set<Long> mine = data.purchased.get(user.userId);
                if (mine == null) {
                    mine = new LinkedHashSet<Long>();
                    data.purchased.put(user.userId, mine);
                }
                mine.add(b.id);
            }
            return BookRoutes.userBook(data, b, user);
        });
    }

    static boolean purchased(Books data, Store.User user, long bookId) {
        synchronized (data) {
            Set<Long> mine = user == null ? null : data.purchased.get(user.userId);
            return mine != null && mine.contains(bookId);
        }
    }

    private static Book bookOf(Books data, long articleId) {
        for (Book b : data.books.values()) {
            for (Article a : b.articles) {
                if (a.id == articleId) {
                    return b;
                }
            }
        }
        throw new Refusal(404, 404, "没有这篇文章");
    }

    private static Article article(Book b, long articleId) {
        for (Article a : b.articles) {
            if (a.id == articleId) {
                return a;
            }
        }
        throw new Refusal(404, 404, "没有这篇文章");
    }

    private static int quizType(JsonObject quizzes, long articleId) {
        if (!quizzes.has(String.valueOf(articleId)) || quizzes.getAsJsonArray(String.valueOf(articleId)).size() == 0) {
            return 0;
        }
        JsonObject first = quizzes.getAsJsonArray(String.valueOf(articleId)).get(0).getAsJsonObject();
        int type = first.has("quiz_type") ? first.get("quiz_type").getAsInt() : 0;
        // The chapter's quiz type names its article view: reading choice (2), insert text (7) and
        // multiple choice (10) chapters are all shown by the highlight quiz view (11).
        return type == 2 || type == 7 || type == 10 ? 11 : type;
    }

    /** The ids of a quiz's right choices, joined as the app sends them. */
    private static String rightChoices(JsonObject quiz) {
        List<String> ids = new ArrayList<String>();
        if (quiz.has("choices")) {
            for (JsonElement c : quiz.getAsJsonArray("choices")) {
                JsonObject o = c.getAsJsonObject();
                if (o.has("is_answer") && o.get("is_answer").getAsBoolean()) {
                    ids.add(o.get("id").getAsString());
                }
            }
        }
        Collections.sort(ids);
        return String.join(",", ids);
    }

    /** article_content > para > sent, one sentence per ". "-ended piece, ids p1, p1s1, ... */
    static String articleXml(long articleId, JsonArray paragraphs) {
        StringBuilder sb = new StringBuilder();
        sb.append("<article_content id=\"").append(articleId).append("\">");
        int p = 0;
        for (JsonElement e : paragraphs) {
            p++;
            sb.append("<para id=\"p").append(p).append("\">");
            String[] sentences = e.getAsString().split("(?<=[.!?]) +");
            int s = 0;
            for (String sentence : sentences) {
                s++;
                sb.append("<sent id=\"p").append(p).append('s').append(s).append("\">")
                        .append(escape(sentence)).append("</sent>");
            }
            sb.append("</para>");
        }
        sb.append("</article_content>");
        return sb.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.BookRoutes.Article;
import com.solvilix.stubserver.BookRoutes.Book;
import com.solvilix.stubserver.BookRoutes.Books;
import com.solvilix.stubserver.StubServer.Refusal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the backend's article reviews (the review page after finishing an article): the
 * user's own review with the time they spent reading the article, the article's reviews paged
 * (10 a page, newest first) with the user's votes, publishing (one review per user and article; a
 * second one replaces the first) and voting up or down once. Seed reviews come from seed.json's
 * "article_reviews" ([{"article_id", "username", "review", "used_time", "voters": [username]}]).
 * The reading time is the one sent when the article was finished (ReadingRoutes).
 */
class ReviewRoutes {

    static final int IPP = 10;

    static class Review {
        long id;
        long articleId;
        int userId;
        String review;
        long usedTime;
        final Set<Integer> voters = new LinkedHashSet<Integer>();
    }

    static class Reviews {
        final List<Review> all = new ArrayList<Review>();
        /** Seconds spent reading, by "userId:articleId", as sent when finishing. */
        final Map<String, Long> usedTimes = new LinkedHashMap<String, Long>();
        long nextId = 1;

        synchronized Review mine(int userId, long articleId) {
            for (Review r : all) {
                if (r.userId == userId && r.articleId == articleId) {
                    return r;
                }
            }
            return null;
        }

        synchronized Review byId(long articleId, long id) {
            for (Review r : all) {
                if (r.id == id && r.articleId == articleId) {
                    return r;
                }
            }
            throw new Refusal(404, 404, "没有这条评论");
        }

        synchronized long usedTime(int userId, long articleId) {
            Long t = usedTimes.get(userId + ":" + articleId);
            return t == null ? 0 : t;
        }
    }

    static final Map<Store, Reviews> REVIEWS = new WeakHashMap<Store, Reviews>();

    static Reviews of(Store store) {
        synchronized (REVIEWS) {
            Reviews r = REVIEWS.get(store);
            if (r == null) {
                r = new Reviews();
                REVIEWS.put(store, r);
            }
            return r;
        }
    }

    /** Called when a user finishes an article: keeps the reading time the app sent (seconds). */
    static void finished(Store store, Store.User user, long articleId, String usedTime) {
        Reviews reviews = of(store);
        long seconds;
        try {
            seconds = usedTime == null ? 0 : Long.parseLong(usedTime.trim());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        synchronized (reviews) {
            reviews.usedTimes.put(user.userId + ":" + articleId, seconds);
            Review mine = reviews.mine(user.userId, articleId);
            if (mine != null) {
                mine.usedTime = seconds;
            }
        }
    }

    static void register(final StubServer server) {
        final Books books;
        synchronized (BookRoutes.BOOKS) {
            books = BookRoutes.BOOKS.get(server.store);
        }
        final Reviews reviews = of(server.store);
        if (server.store.seed.has("article_reviews")) {
            for (JsonElement e : server.store.seed.getAsJsonArray("article_reviews")) {
                JsonObject o = e.getAsJsonObject();
                Review r = new Review();
                r.id = reviews.nextId++;
                r.articleId = o.get("article_id").getAsLong();
                r.userId = server.store.userByName(o.get("username").getAsString()).userId;
                r.review = o.get("review").getAsString();
                r.usedTime = o.has("used_time") ? o.get("used_time").getAsLong() : 0;
                if (o.has("voters")) {
                    for (JsonElement v : o.getAsJsonArray("voters")) {
                        r.voters.add(server.store.userByName(v.getAsString()).userId);
                    }
                }
                reviews.all.add(r);
            }
        }

        // The user's own review; with none yet, an empty one carrying their reading time.
        server.route("GET", "/api/v1/read/article_review/(\\d+)/mine/", request -> {
            long articleId = articleOf(books, request.group(1));
            Store.User user = request.user();
            synchronized (reviews) {
                Review mine = reviews.mine(user.userId, articleId);
                if (mine == null) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("review", "");
                    m.put("used_time", reviews.usedTime(user.userId, articleId));
                    m.put("user", author(server.store, user.userId));
                    return m;
                }
                return json(server.store, mine, user);
            }
        });

        server.route("POST", "/api/v1/read/article_review/(\\d+)/", request -> {
            long articleId = articleOf(books, request.group(1));
            Store.User user = request.user();
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Refusal("评论内容不能为空");
            }
            synchronized (reviews) {
                Review mine = reviews.mine(user.userId, articleId);
                if (mine == null) {
                    mine = new Review();
                    mine.id = reviews.nextId++;
                    mine.articleId = articleId;
                    mine.userId = user.userId;
                    mine.usedTime = reviews.usedTime(user.userId, articleId);
                }
                reviews.all.remove(mine);
                mine.review = content.trim();
                reviews.all.add(mine);
                return json(server.store, mine, user);
            }
        });

        server.route("GET", "/api/v1/read/article/(\\d+)/review/", request -> {
            long articleId = articleOf(books, request.group(1));
            Store.User user = request.user();
            int page = 1;
            if (request.param("page") != null) {
                page = Math.max(1, Integer.parseInt(request.param("page")));
            }
            List<Object> list = new ArrayList<Object>();
            int total = 0;
            synchronized (reviews) {
                List<Review> ofArticle = new ArrayList<Review>();
                for (int i = reviews.all.size() - 1; i >= 0; i--) {
                    if (reviews.all.get(i).articleId == articleId) {
                        ofArticle.add(reviews.all.get(i));
                    }
                }
                total = ofArticle.size();
                for (int i = (page - 1) * IPP; i < Math.min(total, page * IPP); i++) {
                    list.add(json(server.store, ofArticle.get(i), user));
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("reviews", list);
            m.put("total", total);
            m.put("ipp", IPP);
            m.put("share_url", server.baseUrl() + "read/article/" + articleId + "/review/");
            return m;
        });

        // "up" adds the user's vote, "down" takes it back; either only once.
        server.route("PUT", "/api/v1/read/article/(\\d+)/review/(\\d+)/", request -> {
            long articleId = articleOf(books, request.group(1));
            Store.User user = request.user();
            String vote = request.param("vote");
            synchronized (reviews) {
                Review r = reviews.byId(articleId, Long.parseLong(request.group(2)));
                if ("up".equals(vote)) {
                    if (!r.voters.add(user.userId)) {
                        throw new Refusal("你已经赞过了");
                    }
                } else if ("down".equals(vote)) {
                    if (!r.voters.remove(user.userId)) {
                        throw new Refusal("你还没有赞过");
                    }
                } else {
                    throw new Refusal("不支持的操作");
                }
                return json(server.store, r, user);
            }
        });
    }

    private static long articleOf(Books books, String idText) {
        long id = Long.parseLong(idText);
        for (Book b : books.books.values()) {
            for (Article a : b.articles) {
                if (a.id == id) {
                    return id;
                }
            }
        }
        throw new Refusal(404, 404, "没有这篇文章");
    }

    private static Map<String, Object> json(Store store, Review r, Store.User viewer) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", r.id);
        m.put("review", r.review);
        m.put("user", author(store, r.userId));
        m.put("used_time", r.usedTime);
        m.put("num_vote", r.voters.size());
        m.put("is_voted", r.voters.contains(viewer.userId));
        return m;
    }

    private static Map<String, Object> author(Store store, int userId) {
        Store.User u = store.user(userId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", u.userId);
        m.put("username", u.username);
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        return m;
    }
}

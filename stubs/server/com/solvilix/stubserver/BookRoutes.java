/*
 * Builds one Books state per server from the store's seed, registers it in the shared BOOKS map
 * under that store, and hangs every book route on that single instance, so catalogue reads, shelf
 * edits and comment writes all see the same lists. Shelf and comment routes change those lists
 * while holding the lock of the Books object, which is also the lock of its synchronized entry and
 * finishedOf methods. Shelf and comment lists are built by walking their lists backwards, so the
 * latest additions come first. Every list goes through one paging helper that turns a 1-based page
 * into a slice: page 0 gives the first slice and a page past the end gives an empty list, with no
 * error. Per-user fields come from userBook. The first unfinished chapter becomes the target, or
 * the last chapter once all are finished. Progress counts finished chapters, and a book shows as a
 * trial only while it is on the shelf and ReadingRoutes.purchased reports it unbought.
 */
package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.StubServer.Refusal;
import com.solvilix.stubserver.StubServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the backend's book endpoints (the reader's library and shelf): the catalogue with
 * tags, grades and categories ("1" extensive, "2" intensive), chapters, topics and promotions,
 * recommended, latest and related books, search, a user's shelf by type with paging, adding a
 * free or trial book and removing one, and book comments. Seeded from seed.json's "books",
 * "book_topics", "book_shelves" and "book_comments". Nobody has bought anything, so every book on
 * a shelf is there as a trial: a paid book's chapters open only where the chapter is a trial one
 * (a free book's chapters all are).
 */
class BookRoutes {

    /** Shelf page size: the shelf shows one row of 6 and pages on with "more". */
    static final int SHELF_PAGE_SIZE = 6;
    /** Page size of category, search and comment lists. */
    static final int PAGE_SIZE = 12;

    static class Article {
        long id;
        String titleEn;
        String titleCn;
        String summary = "";
        int length;
        boolean isTrial;
        String gradeInfo;
        int intensity;
        String url = "";
        String thumbnailSmall = "";
        String thumbnailLarge = "";
        int timesRead;
    }

    static class Book {
        long id;
        String nameCn;
        String author;
        String coverUrl;
        String url = "";
        String date;
        String descriptionCn;
        String introduction;
        String gradeInfo;
        int grade;
        int price;
        int intensity;
        int status;
        boolean recommended;
        List<String> tags = new ArrayList<String>();
        List<Article> articles = new ArrayList<Article>();
        List<Long> relative = new ArrayList<Long>();
    }

    static class Topic {
        long id;
        String title;
        String description = "";
        String topicImgUrl = "";
        String thumbnailImgUrl = "";
        String promotionImgUrl = "";
        boolean promoted;
        List<Long> bookIds = new ArrayList<Long>();
        List<Double> pricePolices = new ArrayList<Double>();
    }

    static class ShelfEntry {
        int userId;
        long bookId;
        boolean isTrial;
        String date;
    }

    static class Comment {
        long id;
        long bookId;
        int userId;
        String title = "";
        String content;
        int numVote;
        String createTime;
    }

    /** The book state of one server: catalogue, shelves, finished chapters and comments. */
    static class Books {
        final Map<Long, Book> books = new LinkedHashMap<Long, Book>();
        final List<Topic> topics = new ArrayList<Topic>();
        final List<ShelfEntry> shelf = new ArrayList<ShelfEntry>();
        final List<Comment> comments = new ArrayList<Comment>();
        /** Bought book ids per user (ReadingRoutes' purchase adds to it). */
        final Map<Integer, Set<Long>> purchased = new LinkedHashMap<Integer, Set<Long>>();
        /** Finished chapter ids per user. */
        final Map<Integer, Set<Long>> finished = new LinkedHashMap<Integer, Set<Long>>();
        long nextCommentId = 1;

        Books(JsonObject seed) {
            if (seed.has("books")) {
                for (JsonElement e : seed.getAsJsonArray("books")) {
                    Book b = StubServer.GSON.fromJson(e, Book.class);
                    for (Article a : b.articles) {
                        a.intensity = b.intensity;
                        a.gradeInfo = b.gradeInfo;
                    }
                    books.put(b.id, b);
                }
            }
            if (seed.has("book_topics")) {
                for (JsonElement e : seed.getAsJsonArray("book_topics")) {
                    topics.add(StubServer.GSON.fromJson(e, Topic.class));
                }
            }
            if (seed.has("book_shelves")) {
                for (JsonElement e : seed.getAsJsonArray("book_shelves")) {
                    ShelfEntry s = StubServer.GSON.fromJson(e, ShelfEntry.class);
                    Book b = books.get(s.bookId);
                    if (b != null) {
                        s.isTrial = true;
                        if (s.date == null) {
                            s.date = today();
                        }
                        shelf.add(s);
                    }
                }
            }
            if (seed.has("book_comments")) {
                for (JsonElement e : seed.getAsJsonArray("book_comments")) {
                    Comment c = StubServer.GSON.fromJson(e, Comment.class);
                    comments.add(c);
                    nextCommentId = Math.max(nextCommentId, c.id + 1);
                }
            }
        }

        Book book(long id) {
            Book b = books.get(id);
            if (b == null) {
                throw new Refusal(404, 404, "没有这本书");
            }
            return b;
        }

        synchronized ShelfEntry entry(Store.User user, long bookId) {
            if (user == null) {
                return null;
            }
            for (ShelfEntry s : shelf) {
                if (s.userId == user.userId && s.bookId == bookId) {
                    return s;
                }
            }
            return null;
        }

        synchronized Set<Long> finishedOf(Store.User user) {
            if (user == null) {
                return Collections.emptySet();
            }
            Set<Long> set = finished.get(user.userId);
            if (set == null) {
                set = new LinkedHashSet<Long>();
                finished.put(user.userId, set);
            }
            return set;
        }
    }

    /** The book state kept for a store (one per server), shared with ReadingRoutes. */
    static final Map<Store, Books> BOOKS = new WeakHashMap<Store, Books>();

    static void register(StubServer server) {
        final Books data = new Books(server.store.seed);
        synchronized (BOOKS) {
            BOOKS.put(server.store, data);
        }

        // ---- catalogue: tags, grades, rows by tag or grade, category lists, latest, search ----

        server.route("GET", "/api/v1/read/book/tags/", request -> {
            Set<String> tags = new LinkedHashSet<String>();
            for (Book b : data.books.values()) {
                if (inCategory(b, request.param("category"))) {
                    tags.addAll(b.tags);
                }
            }
            return tags;
        });

        server.route("GET", "/api/v1/read/book/grades/", request -> {
            Set<String> grades = new LinkedHashSet<String>();
            for (Book b : data.books.values()) {
                if (inCategory(b, request.param("category"))) {
                    grades.add(b.gradeInfo);
                }
            }
            return grades;
        });

        // Rows for the library pages ("group" tag|grade): one entry per tag (or grade) named in "category"
        // (comma-separated) among the books of "type", each with its book count and its first books.
        server.route("GET", "/api/v1/read/book/library/", request -> {
            String type = request.param("group");
            String values = request.param("category");
            // "type": the books' category, 1 extensive, 2 intensive (what the library pages pass)
            String bookType = request.param("type");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            if (values == null || values.isEmpty()) {
                return rows;
            }
            for (String value : values.split(",")) {
                List<Book> matched = new ArrayList<Book>();
                for (Book b : data.books.values()) {
                    if (matches(b, type, value) && (bookType == null || inCategory(b, bookType))) {
                        matched.add(b);
                    }
                }
                List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
                for (Book b : page(matched, 1, PAGE_SIZE)) {
                    books.add(bookBrief(b));
                }
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("grade".equals(type) ? "grade" : "tag", value);
                row.put("total", matched.size());
                row.put("books", books);
                rows.add(row);
            }
            return rows;
        });

        // Books of one tag or grade ("type" tag|grade, "category" its value, "style" an optional
        // category 1|2 to keep to), paged.
        server.route("GET", "/api/v1/read/book/", request -> {
            String type = request.param("type");
            String value = request.param("category");
            List<Book> matched = new ArrayList<Book>();
            String style = request.param("style");
            for (Book b : data.books.values()) {
                if (matches(b, type, value) && inCategory(b, style)) {
                    matched.add(b);
                }
            }
            return categoryPage(matched, intParam(request, "page", 1));
        });

        server.route("GET", "/api/v1/read/book/latest/", request -> {
            List<Book> all = new ArrayList<Book>(data.books.values());
            Collections.sort(all, (a, b) -> b.date.compareTo(a.date));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Book b : page(all, 1, PAGE_SIZE)) {
                list.add(categoryDetail(b));
            }
            return list;
        });

        server.route("GET", "/api/v1/read/book/search/", request -> {
            String keyword = request.param("keyword");
            String q = keyword == null ? "" : keyword.trim().toLowerCase();
            List<Book> matched = new ArrayList<Book>();
            if (!q.isEmpty()) {
                for (Book b : data.books.values()) {
                    if (b.nameCn.toLowerCase().contains(q) || b.author.toLowerCase().contains(q)
                            || b.tags.contains(keyword.trim())) {
                        matched.add(b);
                    }
                }
            }
            return categoryPage(matched, intParam(request, "page", 1));
        });

        server.route("GET", "/api/v1/read/book/recommend/", request -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Book b : data.books.values()) {
                if (b.recommended) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("id", b.id);
                    m.put("url", b.url);
                    m.put("name_cn", b.nameCn);
                    m.put("cover_url", b.coverUrl);
                    m.put("introduction", b.introduction == null ? b.descriptionCn : b.introduction);
                    m.put("intensity", b.intensity);
                    list.add(m);
                }
            }
            return list;
        });

        // ---- one book: detail with the user's state, chapters, related books ----

        server.route("GET", "/api/v1/read/userbook/(\\d+)/", request -> {
            Book b = data.book(Long.parseLong(request.group(1)));
            return userBook(data, b, request.userOrNull());
        });

        server.route("GET", "/api/v1/read/book/(\\d+)/articles/", request -> {
            Book b = data.book(Long.parseLong(request.group(1)));
            Set<Long> done = data.finishedOf(request.userOrNull());
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Article a : b.articles) {
                Map<String, Object> article = new LinkedHashMap<String, Object>();
                article.put("id", a.id);
                article.put("title_en", a.titleEn);
                article.put("title_cn", a.titleCn);
                article.put("name_cn", b.nameCn);
                article.put("url", a.url);
                article.put("summary", a.summary);
                article.put("is_finished", done.contains(a.id));
                article.put("is_trial", a.isTrial);
                article.put("length", a.length);
                article.put("intensity", b.intensity);
                article.put("thumbnail_small", a.thumbnailSmall);
                article.put("thumbnail_large", a.thumbnailLarge);
                article.put("times_read", a.timesRead);
                article.put("grade_info", b.gradeInfo);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("article", article);
                m.put("status", done.contains(a.id) ? 1 : 0);
                list.add(m);
            }
            return list;
        });

        server.route("GET", "/api/v1/read/book/(\\d+)/relative/", request -> {
            Book b = data.book(Long.parseLong(request.group(1)));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Long id : b.relative) {
                Book r = data.books.get(id);
                if (r != null) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("id", r.id);
                    m.put("name_cn", r.nameCn);
                    m.put("cover_url", r.coverUrl);
                    list.add(m);
                }
            }
            return list;
        });

        // ---- the user's shelf ----

        // One page of the user's books of one type (1 extensive, 2 intensive), newest first.
        server.route("GET", "/api/v1/read/userbook/", request -> {
            Store.User user = request.user();
            int type = intParam(request, "type", 1);
            int page = intParam(request, "page", 1);
            List<Book> mine = new ArrayList<Book>();
            synchronized (data) {
                for (int i = data.shelf.size() - 1; i >= 0; i--) {
                    ShelfEntry s = data.shelf.get(i);
                    Book b = data.books.get(s.bookId);
                    if (s.userId == user.userId && b != null && b.intensity == type) {
                        mine.add(b);
                    }
                }
            }
            List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
            for (Book b : page(mine, page, SHELF_PAGE_SIZE)) {
                objects.add(userBook(data, b, user));
            }
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put("total", mine.size());
            result.put("objects", objects);
            return result;
        });

        // Adds a free or paid book to the shelf as a trial ("operation" try). Buying is not done here.
        server.route("PUT|POST", "/api/v1/read/userbook/(\\d+)/", request -> {
            Store.User user = request.user();
            Book b = data.book(Long.parseLong(request.group(1)));
            if (!"try".equals(request.param("operation"))) {
                throw new Refusal("不支持的操作");
            }
            synchronized (data) {
                if (data.entry(user, b.id) == null) {
                    ShelfEntry s = new ShelfEntry();
                    s.userId = user.userId;
                    s.bookId = b.id;
                    s.isTrial = true;
                    s.date = today();
                    data.shelf.add(s);
                }
            }
            return userBook(data, b, user);
        });

        server.route("DELETE", "/api/v1/read/userbook/(\\d+)/", request -> {
            Store.User user = request.user();
            long bookId = Long.parseLong(request.group(1));
            synchronized (data) {
                ShelfEntry s = data.entry(user, bookId);
                if (s == null) {
                    throw new Refusal("书架上没有这本书");
                }
                data.shelf.remove(s);
            }
            // The app treats a null payload as a failure, so the removed id goes back.
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", bookId);
            return m;
        });

        // ---- topics and promotions ----

        server.route("GET", "/api/v1/read/topic/promotion/", request -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Topic t : data.topics) {
                if (t.promoted) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("id", t.id);
                    m.put("title", t.title);
                    m.put("promotion_img_url", t.promotionImgUrl);
                    list.add(m);
                }
            }
            return list;
        });

        server.route("GET", "/api/v1/read/topic/published/", request -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Topic t : data.topics) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", t.id);
                m.put("title", t.title);
                m.put("topic_img_url", t.topicImgUrl);
                m.put("thumbnail_img_url", t.thumbnailImgUrl);
                list.add(m);
            }
            return list;
        });

        server.route("GET", "/api/v1/read/topic/(\\d+)/", request -> {
            long id = Long.parseLong(request.group(1));
            for (Topic t : data.topics) {
                if (t.id == id) {
                    List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
                    for (Long bookId : t.bookIds) {
                        Book b = data.books.get(bookId);
                        if (b != null) {
                            books.add(userBook(data, b, request.userOrNull()));
                        }
                    }
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("id", t.id);
                    m.put("title", t.title);
                    m.put("description", t.description);
                    m.put("topic_img_url", t.topicImgUrl);
                    m.put("books", books);
                    m.put("price_polices", t.pricePolices);
                    return m;
                }
            }
            throw new Refusal(404, 404, "没有这个专题");
        });

        // ---- comments ----

        server.route("GET", "/api/v1/read/book/(\\d+)/comment/", request -> {
            long bookId = data.book(Long.parseLong(request.group(1))).id;
            int page = intParam(request, "page", 1);
            List<Comment> list = new ArrayList<Comment>();
            synchronized (data) {
                for (int i = data.comments.size() - 1; i >= 0; i--) {
                    if (data.comments.get(i).bookId == bookId) {
                        list.add(data.comments.get(i));
                    }
                }
            }
            List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
            for (Comment c : page(list, page, PAGE_SIZE)) {
                comments.add(comment(request.store, c));
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("total", list.size());
            m.put("ipp", PAGE_SIZE);
            m.put("comments", comments);
            return m;
        });

        server.route("GET", "/api/v1/read/book/(\\d+)/comment/mine/", request -> {
            Store.User user = request.user();
            long bookId = Long.parseLong(request.group(1));
            synchronized (data) {
                for (Comment c : data.comments) {
                    if (c.bookId == bookId && c.userId == user.userId) {
                        return comment(request.store, c);
                    }
                }
            }
            // No comment of the user's yet: a data-level 404, which the app takes as "none".
            throw new Refusal(200, 404, "还没有评论");
        });

        server.route("POST", "/api/v1/read/book/(\\d+)/comment/", request -> {
            Store.User user = request.user();
            long bookId = data.book(Long.parseLong(request.group(1))).id;
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Refusal("评论内容不能为空");
            }
            Comment c = new Comment();
            synchronized (data) {
                c.id = data.nextCommentId++;
                c.bookId = bookId;
                c.userId = user.userId;
                c.title = request.param("title") == null ? "" : request.param("title");
                c.content = content.trim();
                c.createTime = now();
                data.comments.add(c);
            }
            return comment(request.store, c);
        });

        server.route("PUT|POST", "/api/v1/read/book/comment/(\\d+)/", request -> {
            Store.User user = request.user();
            long id = Long.parseLong(request.group(1));
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Refusal("评论内容不能为空");
            }
            synchronized (data) {
                for (Comment c : data.comments) {
                    if (c.id == id) {
                        if (c.userId != user.userId) {
                            throw new Refusal("只能修改自己的评论");
                        }
                        c.content = content.trim();
                        return comment(request.store, c);
                    }
                }
            }
            throw new Refusal(404, 404, "没有这条评论");
        });
    }

    // ---- helpers ----

    private static boolean inCategory(Book b, String category) {
        return category == null || category.isEmpty() || String.valueOf(b.intensity).equals(category);
    }

    private static boolean matches(Book b, String type, String value) {
        if (value == null) {
            return false;
        }
        if ("grade".equals(type)) {
            return value.equals(b.gradeInfo);
        }
        return b.tags.contains(value);
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static int intParam(Request request, String name, int fallback) {
        String v = request.param(name);
        if (v == null || v.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refusal("参数错误：" + name);
        }
    }

    private static Map<String, Object> categoryPage(List<Book> matched, int page) {
        List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
        for (Book b : page(matched, page, PAGE_SIZE)) {
            objects.add(categoryDetail(b));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("total", matched.size());
        m.put("objects", objects);
        return m;
    }

    /** The short form in library rows (the app's Book). */
    private static Map<String, Object> bookBrief(Book b) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", b.id);
        m.put("date", b.date);
        m.put("author", b.author);
        m.put("name_cn", b.nameCn);
        m.put("cover_url", b.coverUrl);
        m.put("url", b.url);
        m.put("status", b.status);
        m.put("price", b.price);
        return m;
    }

    /** The form in category, latest and search lists (the app's BookCategoryDetail). */
    private static Map<String, Object> categoryDetail(Book b) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", b.id);
        m.put("name_cn", b.nameCn);
        m.put("description_cn", b.descriptionCn);
        m.put("author", b.author);
        m.put("grade_info", b.gradeInfo);
        m.put("cover_url", b.coverUrl);
        m.put("price", b.price);
        return m;
    }

    /** A book with the user's state (the app's UserBook and BookDetail). */
    static Map<String, Object> userBook(Books data, Book b, Store.User user) {
        ShelfEntry entry = data.entry(user, b.id);
        boolean bought = user != null && ReadingRoutes.purchased(data, user, b.id);
        Set<Long> done = data.finishedOf(user);
        int progress = 0;
        Article target = null;
        for (Article a : b.articles) {
            if (done.contains(a.id)) {
                progress++;
            } else if (target == null) {
                target = a;
            }
        }
        if (target == null && !b.articles.isEmpty()) {
            target = b.articles.get(b.articles.size() - 1);
        }
        Map<String, Object> targetArticle = new LinkedHashMap<String, Object>();
        targetArticle.put("id", target == null ? 0 : target.id);
        targetArticle.put("is_finished", target != null && done.contains(target.id));

        Map<String, Object> userInfo = new LinkedHashMap<String, Object>();
        userInfo.put("is_trial", entry != null && entry.isTrial && !bought);
        userInfo.put("is_purchased", bought);
        userInfo.put("is_finished", !b.articles.isEmpty() && progress == b.articles.size());
        userInfo.put("progress", progress);
        userInfo.put("balance", 0);
        userInfo.put("target_article", targetArticle);

        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", b.id);
        m.put("date", entry != null ? entry.date : b.date);
        m.put("author", b.author);
        m.put("name_cn", b.nameCn);
        m.put("cover_url", b.coverUrl);
        m.put("url", b.url);
        m.put("is_trial", entry != null && entry.isTrial && !bought);
        m.put("progress", progress);
        m.put("status", b.status);
        m.put("grade", b.grade);
        m.put("price", b.price);
        m.put("num_articles", b.articles.size());
        m.put("description_cn", b.descriptionCn);
        m.put("grade_info", b.gradeInfo);
        m.put("intensity", b.intensity);
        m.put("tags", b.tags);
        m.put("user_info", userInfo);
        return m;
    }

    private static Map<String, Object> comment(Store store, Comment c) {
        Store.User u = store.user(c.userId);
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("id", c.userId);
        user.put("username", u == null ? "" : u.username);
        user.put("nickname", u == null ? "" : u.nickname);
        user.put("avatar", u == null ? "" : u.avatar);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", c.id);
        m.put("user", user);
        m.put("book_id", c.bookId);
        m.put("content", c.content);
        m.put("num_vote", c.numVote);
        m.put("voted", false);
        m.put("create_time", c.createTime);
        m.put("title", c.title);
        return m;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

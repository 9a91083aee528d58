package com.solvilix.stubserver;

import com.solvilix.stubserver.BookRoutes.Book;
import com.solvilix.stubserver.BookRoutes.Books;
import com.solvilix.stubserver.BookRoutes.Topic;
import com.solvilix.stubserver.StubServer.Refusal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's book-bundle purchase (the app's PurchaseDialogFragment →
 * PayService.buyBooks): POST "book_ids" ("id,id,id"). The server prices the bundle itself: the sum
 * of the prices of the books the user has not bought yet, times the discount of a topic holding
 * every book asked for (seed "book_topics" "price_polices", entry n-1 for n books, the last one
 * past the end; no such topic, no discount), cut to whole coins. It spends that from the user's
 * coins (CoinsRoutes) or refuses with the message the app shows, and marks the books bought in
 * BookRoutes' purchased set, which opens their chapters (ReadingRoutes).
 */
class PurchaseRoutes {

    static void register(StubServer server) {
        final Books data;
        synchronized (BookRoutes.BOOKS) {
            data = BookRoutes.BOOKS.get(server.store);
        }
        final CoinsRoutes.Coins coins = CoinsRoutes.of(server.store);

        server.route("POST", "/api/v1/read/book/purchase/", request -> {
            Store.User user = request.user();
            Set<Long> ids = new LinkedHashSet<Long>();
            String raw = request.param("book_ids");
            if (raw != null) {
                for (String s : raw.split(",")) {
                    if (!s.trim().isEmpty()) {
                        try {
                            ids.add(Long.parseLong(s.trim()));
                        } catch (NumberFormatException e) {
                            throw new Refusal("书籍编号不对");
                        }
                    }
                }
            }
            if (ids.isEmpty()) {
                throw new Refusal("请选择要购买的书籍");
            }
            List<Book> books = new ArrayList<Book>();
            for (long id : ids) {
                books.add(data.book(id));
            }
            synchronized (data) {
                List<Book> toBuy = new ArrayList<Book>();
                int total = 0;
                for (Book b : books) {
                    if (!ReadingRoutes.purchased(data, user, b.id)) {
                        toBuy.add(b);
                        total += b.price;
                    }
                }
                if (toBuy.isEmpty()) {
                    throw new Refusal("你已经购买过这些书籍");
                }
                int price = (int) (total * discountRate(data, ids));
                coins.spend(user.userId, price, "贝壳余额不足，请先充值");
                Set<Long> mine = data.purchased.get(user.userId);
                if (mine == null) {
                    mine = new LinkedHashSet<Long>();
                    data.purchased.put(user.userId, mine);
                }
                List<Map<String, Object>> bought = new ArrayList<Map<String, Object>>();
                for (Book b : toBuy) {
                    mine.add(b.id);
                    bought.add(BookRoutes.userBook(data, b, user));
                }
                return bought;
            }
        });
    }

    /** The discount for buying these books together (1.0 when no topic holds them all). */
    static double discountRate(Books data, Set<Long> ids) {
        double rate = 1.0;
        for (Topic t : data.topics) {
            if (!t.pricePolices.isEmpty() && t.bookIds.containsAll(ids)) {
                rate = Math.min(rate, t.pricePolices.get(Math.min(ids.size(), t.pricePolices.size()) - 1));
            }
        }
        return rate;
    }
}

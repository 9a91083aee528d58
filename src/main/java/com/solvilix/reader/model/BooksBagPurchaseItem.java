/*
 * Value object for a book bundle: book count, original and discounted price, and a list of chosen
 * book IDs.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

public class BooksBagPurchaseItem {
    private int booksCount;
    private int originalPrice;
    private int discountPrice;
    private List<Long> choseBooksIds;//用户的选择

    public BooksBagPurchaseItem(int booksCount, int originalPrice, int discountPrice, List<Long> choseBookIds) {
        this.choseBooksIds = new ArrayList<>();
        this.booksCount = booksCount;
        this.originalPrice = originalPrice;
        this.discountPrice = discountPrice;
        // The IDs are copied into a new list, so later edits to the caller's list do not show
        // here; a null list throws NullPointerException.
        this.choseBooksIds.addAll(choseBookIds);
    }

    public int getBooksCount() {
        return booksCount;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public List<Long> getChoseBooksIds() {
        return choseBooksIds;
    }
}

package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

/**
 * A book as listed in the store (rows by tag or grade, search results).
 */
public class Book extends Model {

    public int id;

    public String nameCn;

    public String coverUrl;

    public String author;

    public String descriptionCn;

    /** The tag names of the book, comma separated. */
    public String tags;

    public int grade;

    public String gradeInfo;

    /** UserBook.INTENSITY_TYPE_EXTENSIVE or INTENSITY_TYPE_INTENSIVE. */
    public int intensity;

    /** Price in coins. */
    public int price;

    public int numArticles;

    public UserInfo userInfo;

    /**
     * The signed-in user's relation to the book.
     */
    public static class UserInfo extends Model {
        public boolean isPurchased;
        public boolean isTrial;
        /** The user's coin balance. */
        public int balance;
    }
}

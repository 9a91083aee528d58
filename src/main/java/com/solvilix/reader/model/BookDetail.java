package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

/**
 * A book with what the detail page shows: description, author, grade and the user's purchase
 * state. Also built from the user's copy of a book (UserBook) to open its detail page.
 */
public class BookDetail extends Model {

    public long id;

    public String nameCn;

    public String coverUrl;

    public String author;

    public String descriptionCn;

    public String gradeInfo;

    public int grade;

    public int intensity;

    /** Price in coins. */
    public int price;

    public int numArticles;

    public UserBook.UserInfo userInfo;

    public BookDetail() {
    }

    /**
     * Copies the fields the two share; userInfo is the same object.
     */
    public BookDetail(UserBook userBook) {
        this.id = userBook.id;
        this.nameCn = userBook.nameCn;
        this.coverUrl = userBook.coverUrl;
        this.author = userBook.author;
        this.descriptionCn = userBook.descriptionCn;
        this.gradeInfo = userBook.gradeInfo;
        this.grade = userBook.grade;
        this.intensity = userBook.intensity;
        this.price = userBook.price;
        this.numArticles = userBook.numArticles;
        this.userInfo = userBook.userInfo;
    }
}

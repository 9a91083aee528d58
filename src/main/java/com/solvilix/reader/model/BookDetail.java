package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

public class BookDetail extends Model {

    public long id;

    public String coverUrl;

    public String nameCn;

    public String author;

    public String gradeInfo;

    public String descriptionCn;

    public int price;

    public int numArticles;

    public UserInfo userInfo;

    /**
     * Copies the book fields and four userInfo flags from a UserBook. userBook.userInfo must be
     * non-null. balance and targetArticle are not carried over.
     */
    public BookDetail(UserBook userBook) {
        this.id = userBook.id;
        this.coverUrl = userBook.coverUrl;
        this.nameCn = userBook.nameCn;
        this.author = userBook.author;
        this.gradeInfo = userBook.gradeInfo;
        this.descriptionCn = userBook.descriptionCn;
        this.price = userBook.price;
        this.numArticles = userBook.numArticles;

        this.userInfo = new UserInfo();
        this.userInfo.isTrial = userBook.userInfo.isTrial;
        this.userInfo.isPurchased = userBook.userInfo.isPurchased;
        this.userInfo.progress = userBook.userInfo.progress;
        this.userInfo.isFinished = userBook.userInfo.isFinished;
    }

    public class UserInfo extends Model {

        public boolean isTrial;

        public boolean isPurchased;

        public int progress;

        public boolean isFinished;

    }

}

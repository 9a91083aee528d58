/*
 * A user's book with its details, progress and status, plus a nested UserInfo holding purchase,
 * trial, finished and progress state and a target article. Two UserBooks are equal when their ids
 * match, and hashCode follows the id, so hash sets and maps key them by id alone.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

/**
 * 用户所购买的书籍状态
 */
public class UserBook extends Model {

    public static int INTENSITY_TYPE_EXTENSIVE = 1;

    public static int INTENSITY_TYPE_INTENSIVE = 2;

    public long id;

    public String date;

    public String author;

    public String nameCn;

    public String coverUrl;

    public String url;

    public boolean isTrial;

    public int progress;

    public int status;

    public int grade;

    public int price;

    public int numArticles;

    public String descriptionCn;

    public String gradeInfo;

    public int intensity;

    public UserInfo userInfo;

    public class UserInfo extends Model {
        public boolean isTrial;
        public boolean isPurchased;
        public boolean isFinished;
        public int progress;
        public int balance;
        public TargetArticle targetArticle;
    }

    public class TargetArticle extends Model {
        public boolean isFinished;
        public long id;
    }

    @Override
    public boolean equals(Object o) {
        // Objects that are not UserBooks go to the superclass equals.
        if (o instanceof UserBook) {
            UserBook book = (UserBook) o;
            // For example, two books with id 42 but different names are equal.
            return id == book.id;
        } else return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Boxes the id and uses Long's hash, matching equals on id.
        return ((Long) id).hashCode();
    }
}

package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

/**
 * A page of a check-in's comments, and how many there are in all.
 */
public class CheckinComments extends Model {
    public int total;
    public List<Comment> comments;

    public static class Comment extends Model {
        public long id;
        public String comment;
        public String date;
        public Author user;
        /** The user replied to; the check-in's owner for a plain comment. */
        public Author recipient;
        public long checkinUserId;
    }
}

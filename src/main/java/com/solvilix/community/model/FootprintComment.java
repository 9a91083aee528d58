/*
 * A page of comments, as a list plus the ipp and total fields. Each Comment has a User and a
 * ToUser with identical fields.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

public class FootprintComment extends Model {

    public class Comment extends Model {

        /**
         * Unlike Comment, User and ToUser do not extend Model.
         */
        public class User {
            public String avatar;
            public long id;
            public String nickname;
            public String username;
        }

        public class ToUser {
            public String avatar;
            public long id;
            public String nickname;
            public String username;
        }

        public String content;
        public long id;
        public String time;
        public ToUser toUser;
        public User user;
    }

    public List<Comment> comments;
    public int ipp;
    public int total;
}

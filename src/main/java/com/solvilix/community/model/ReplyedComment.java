/*
 * A comment with its article id and title, content, time, and a User and ToUser. Both are
 * non-static inner classes with the same fields.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class ReplyedComment extends Model {

    public class ToUser {
        public String avatar;
        public long id;
        public String nickname;
        public String username;
    }

    public class User {
        public String avatar;
        public long id;
        public String nickname;
        public String username;
    }

    public long articleId;
    public String articleTitle;
    public String content;
    public long id;
    public String time;
    public ToUser toUser;
    public User user;
}

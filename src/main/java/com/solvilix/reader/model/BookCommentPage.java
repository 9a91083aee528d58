/*
 * A page of book comments: total, ipp and the comments, each with its id, book id, text, votes,
 * creation time, title and posting user.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class BookCommentPage extends com.solvilix.base.http.Model{

    public int total;

    public int ipp;

    public List<Comment> comments;

    /**
     * Comment and its User are inner classes, each bound to an enclosing instance.
     */
    public class Comment extends com.solvilix.base.http.Model{
        public long id;
        public User user;
        public long bookId;
        public String content;
        public int numVote;
        public boolean voted;
        public String createTime;
        public String title;

        public class User extends com.solvilix.base.http.Model{
            public long id;
            public String username;
            public String nickname;
            public String avatar;
        }
    }
}

/*
 * Data holder for a page of book comments: the total, the ipp value and the list. Each comment
 * carries its vote count, whether it was voted and its author.
 */
package com.solvilix.reader.model;

import com.solvilix.model.Model;

import java.util.List;

public class BookComment extends Model {

  public int total;

  public int ipp;

  public List<Comment> comments;

  public class Comment extends Model {

    public long id;

    public long bookId;

    public String title;

    public String content;

    public int numVote;

    public boolean voted;

    public String createTime;

    public User user;

    public class User extends Model {

      public long id;

      public String username;

      public String nickname;

      public String avatar;
    }
  }
}

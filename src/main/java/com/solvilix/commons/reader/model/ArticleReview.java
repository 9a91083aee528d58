/*
 * Public-field Model record for one review: its text, an Author, a used time, a vote count and a
 * voted flag.
 */
package com.solvilix.commons.reader.model;

import com.solvilix.model.Model;

public class ArticleReview extends Model {

    public long id;
    public String review;
    public Author user;
    public long usedTime;
    public int numVote;
    public boolean isVoted;
}

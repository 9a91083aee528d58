/*
 * One article review: its author, text, vote count, voted flag and used time.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.model.Author;

public class ArticleReview extends Model {

    public long id;

    public Author user;

    public String review;

    public int numVote;

    public long usedTime;

    public boolean isVoted;

}

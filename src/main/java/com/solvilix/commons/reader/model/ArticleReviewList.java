/*
 * Model holding a list of ArticleReview entries together with a total count, an ipp value and a
 * share URL.
 */
package com.solvilix.commons.reader.model;

import com.solvilix.model.Model;

import java.util.List;

public class ArticleReviewList extends Model {

    public List<ArticleReview> reviews;
    public int total;
    public int ipp;
    public String shareUrl;

}

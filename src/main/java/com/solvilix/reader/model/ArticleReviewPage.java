/*
 * One page of article reviews: the total count, the reviews and share links.
 */
package com.solvilix.reader.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

import java.util.List;

public class ArticleReviewPage extends com.solvilix.base.http.Model {
    public int total;
    public List<ArticleReview> reviews;
    public ShareUrls shareUrls;
}

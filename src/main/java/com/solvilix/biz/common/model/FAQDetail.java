package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * One frequently asked question, with the help article it may lead to.
 */
public class FAQDetail extends Model {

    public String title;
    public String content;
    public TargetArticle targetArticle;

    /**
     * The help article the answer points to.
     */
    public static class TargetArticle extends Model {
        public String slug;
        public boolean isInUse;
    }
}

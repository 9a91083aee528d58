/*
 * A question with its title and content, built either empty or from an FAQDetail.
 */
package com.solvilix.biz.common.model;

/**
 * 常见问题
 */
public class FAQ {

    public String title;
    public String content;
    public String slug;

    public FAQ() {}

    public FAQ(FAQDetail detail) {
        this.content = detail.content;
        this.title = detail.title;
        // Only a present, in-use target article sets slug; otherwise slug stays null.
        if (detail.targetArticle != null && detail.targetArticle.isInUse) {
            this.slug = detail.targetArticle.slug;
        }
    }
}

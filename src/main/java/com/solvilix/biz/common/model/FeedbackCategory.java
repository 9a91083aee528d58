/*
 * Lists feedback types, each a pair of type and value strings.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class FeedbackCategory extends Model {
    public List<FeedbackType> feedbackTypes;

    /**
     * Static nested, so it can be created without an outer FeedbackCategory.
     */
    public static class FeedbackType extends Model {
        public String type;
        public String value;
    }
}

/*
 * One page of feedback entries with its page number, ipp and total count.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class FeedbackList extends Model {
    public int ipp;
    public List<FeedbackInfo> objects;
    public int total;
    public int page;
}

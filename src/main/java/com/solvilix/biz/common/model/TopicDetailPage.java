package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of a thread's posts.
 */
public class TopicDetailPage extends Model {

    public int total;
    public List<TopicDetail> posts;
}

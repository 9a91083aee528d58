package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * The threads found by a forum search.
 */
public class SearchTopicPage extends Model {

    public int total;
    public List<TopicThread> objects;
}

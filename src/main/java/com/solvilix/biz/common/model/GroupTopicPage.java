package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of a group's threads.
 */
public class GroupTopicPage extends Model {

    public int total;
    public int ipp;
    public List<TopicThread> objects;
}

package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of forum threads.
 */
public class TopicPage extends Model {

    public int total;
    public int ipp;
    public List<TopicThread> objects;
    /** The threads, in the pages that list them under this key. */
    public List<TopicThread> threads;
}

package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of the hottest forum threads.
 */
public class HotThreadPage extends Model {

    public int total;
    public int ipp;
    public List<TopicThread> threads;
}

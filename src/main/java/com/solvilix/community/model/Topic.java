package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

public class Topic extends Model {

    /**
     * 单页大小
     */
    public int ipp;

    /**
     * topic list 列表
     */
    public List<TopicThread> threads;

    /**
     * topic thread 总数量
     */
    public long total;

}

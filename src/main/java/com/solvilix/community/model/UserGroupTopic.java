package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

public class UserGroupTopic extends Model {
    
    /**
     * 单页大小
     */
    public int ipp;

    /**
     * group topic 信息列表
     */
    public List<TopicThread> objects;

    /**
     * group topic 总数量
     */
    public long total;

    
}

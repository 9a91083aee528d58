/*
 * Pairs a numeric id with a TopicThread, both fixed at construction and read through getters.
 * Because the id is held separately, it is available even when topicThread is null.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.common.model.TopicThread;

public class TopicThreadEvent extends BizBaseModule {

    private long id;
    private TopicThread topicThread;

    public TopicThreadEvent(long id, TopicThread topicThread) {
        this.id = id;
        this.topicThread = topicThread;
    }

    public long getId() {
        return id;
    }

    public TopicThread getTopicThread() {
        return topicThread;
    }
}

package com.solvilix.biz.forum.adapter;

import android.content.Context;

import com.solvilix.biz.common.model.TopicThread;

import java.util.List;

/**
 * The topic rows of SubTopicAdapter under the name the group topic lists use; setTopics is
 * setThreads.
 */
public class TopicListAdapter extends SubTopicAdapter {

    public TopicListAdapter(Context context) {
        super(context);
    }

    public void setTopics(List<TopicThread> topics) {
        setThreads(topics);
    }
}

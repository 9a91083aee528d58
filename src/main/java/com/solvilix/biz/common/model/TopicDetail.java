package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * One post of a thread: its author, the author it replies to and the thread it belongs to.
 */
public class TopicDetail extends Model {

    public long id;
    public String body;
    public String time;
    public Author author;
    public Author postTo;
    public TopicThread thread;
}

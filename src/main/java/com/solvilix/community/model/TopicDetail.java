package com.solvilix.community.model;

import com.solvilix.model.Model;

/**
 * One post of a thread: its author, the author it replies to (post_to), the team it was posted
 * from and the thread it belongs to.
 */
public class TopicDetail extends Model {
    public long id;
    public String body;
    public String time;
    public Author author;
    public Author post_to;
    public Group team;
    public TopicThread thread;
}

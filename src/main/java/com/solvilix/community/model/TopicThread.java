/*
 * Thread fields: author (as both id and object), counts, timestamps, forum, flags, title and share
 * link.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class TopicThread extends Model {

    public long authorId;
    public Author author;
    public long id;
    public int numAuthors;
    public long posts;
    public String latestPostTime;
    public Forum forum;
    public long topicPostId;
    public boolean closed;
    public long views;
    public boolean isNew;
    public boolean sticky;
    public String topicPostTime;
    public String title;
    public String shareUrl;
}

/*
 * One thread row in a topic list: reply count, author, forum, title, image, latest post time,
 * author count, share links and flags for new, sticky, starred, dead, activity and closed state.
 */
package com.solvilix.biz.common.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

/**
 * 帖子列表里的每个帖子
 */
public class TopicThread extends Model {

    // 帖子 id
    public long id;
    // 回复数
    public long posts;
    public String topicPostImage;
    public Author author;
    public Forum forum;
    public String title;
    public String latestPostTime;
    public int numAuthors;
    // 是不是新帖子
    public boolean isNew;
    public boolean sticky;
    public boolean starred;
    public boolean dead;

    public boolean activity;
    // 帖子已关闭 ?
    public boolean closed;

    public ShareUrls shareUrls;
}

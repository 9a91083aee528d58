package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A short-message thread: subject, times, whether it is unread, and the other user.
 */
public class Message extends Model {

    public long id;
    public String subject;
    public String createAt;
    public String updateAt;
    public boolean isNew;
    public Author participant;
}

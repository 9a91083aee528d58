package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * One message of a short-message thread.
 */
public class ShortMessageReply extends Model {

    public String body;
    public String bodyHtml;
    public String createAt;
    public Author user;
}

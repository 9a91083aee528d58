/*
 * A notification with amount, content, id and subscribed flag, plus Meta giving the event, its
 * name, a redirect URL and an id.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * 消息
 */
public class Notification extends Model {
    public int amount;
    public String content;
    public String id;
    public boolean subscribed;
    public Meta notification;

    public static class Meta extends Model {
        public String event;
        public String eventName;
        public String redirectUrl;
        public String id;
    }
}

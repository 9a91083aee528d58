package com.solvilix.biz.studyroom.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * Ids of messages to mark as read.
 */
public class MessageIds extends Model {

    public List<String> ids;

    public MessageIds() {
    }

    public MessageIds(List<String> ids) {
        this.ids = ids;
    }
}

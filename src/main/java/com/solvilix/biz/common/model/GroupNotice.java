package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A notice posted to a group.
 */
public class GroupNotice extends Model {

    public long id;
    public String content;
    public String createAt;
}

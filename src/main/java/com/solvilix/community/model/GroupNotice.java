package com.solvilix.community.model;

import com.solvilix.model.Model;

/**
 * A pending group notice: its text and time, naming the team it came from.
 */
public class GroupNotice extends Model {
    public long teamId;
    public String content;
    public String createAt;
}

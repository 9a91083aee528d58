package com.solvilix.community.model;

import com.solvilix.model.Model;

/**
 * A pending group notification, naming the team it came from.
 */
public class GroupNotice extends Model {
    public long teamId;
}

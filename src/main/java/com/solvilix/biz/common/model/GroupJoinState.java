package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * Whether the user is, or has been, in a group.
 */
public class GroupJoinState extends Model {

    public boolean inTeam;
    public boolean joined;
}

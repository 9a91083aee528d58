/*
 * One page of groups from the server, with the overall total.
 */
package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of groups.
 */
public class GroupPage extends Model {

    public int total;
    public int ipp;
    public List<Group> teams;
}

package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of a group's members.
 */
public class GroupUserPage extends Model {

    public int total;
    public int ipp;
    public List<GroupUser> members;
}

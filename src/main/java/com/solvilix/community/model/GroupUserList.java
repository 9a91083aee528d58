/*
 * A page of GroupUser members with ipp and total.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

public class GroupUserList extends Model{

    public int ipp;

    public List<GroupUser> members;

    public int total;
}

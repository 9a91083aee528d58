package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of the groups shown on the group home.
 */
public class HitGroupPage extends Model {

    public int total;
    public int ipp;
    public List<Group> objects;
}

package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * Groups that match a search.
 */
public class GroupSearchResult extends Model {

    public int total;
    public List<Group> objects;
}

/*
 * A list of groups under the field objects, with an integer total.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

public class GroupSearchResult extends Model {
    public int total;
    public List<Group> objects;
}

package com.solvilix.community.model;

import com.solvilix.model.Model;

/**
 * The team a ranked member belongs to.
 */
public class UserTeam extends Model {
    public long id;
    public String name;
}

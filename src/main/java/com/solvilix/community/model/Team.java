package com.solvilix.community.model;

import com.solvilix.model.Model;

/**
 * A user's team membership: the team, and the member's points and rank in it.
 */
public class Team extends Model {
    public Group team;
    public int points;
    public int rank;
}

/*
 * Membership record linking an Author to a group. It also holds the member's team, checkin stats,
 * points and rank.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class GroupUser extends Model {

    public int age;

    public int checkinDays;

    public String checkinRate;
    public long id;
    public boolean isFounder;
    /**
     * Spelled in lower case, unlike isFounder.
     */
    public boolean isleader; 
    public String joinedDate;
    public int points;
    public int rank; 
    public UserTeam team;
    public long teamId;
    public Author user;
}

package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A member of a group (team): the team, the user and the member's standing in it.
 */
public class GroupUser extends Model {

    public long id;
    public long teamId;
    public Team team;
    public Author user;
    public int points;
    public int rank;
    public int checkinDays;
    public String checkinRate;
    public boolean isFounder;
    public boolean isleader;
    public String joinedDate;

    public static class Team extends Model {
        public long id;
        public String name;
        public String emblemUrl;
    }
}

package com.solvilix.community.model;

import com.solvilix.model.Model;

/**
 * A badge and how many of a team's members hold it.
 */
public class Badge extends Model {
    public String img;
    public String title;
    public String count;
}

package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * A check-in.
 */
public class Checkin extends Model {

    public long id;

    public String checkinDate;

    public String userNote;

    public int numCheckinDays;
}

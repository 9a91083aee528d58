package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * A date the user checked in on.
 */
public class CheckinDate extends Model {

    public String date;

    public int numCheckinDays;
}

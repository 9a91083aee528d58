package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * One day's check-in: the date and time, the note and diary info, the running day count, and whether it was made up.
 */
public class CheckinDetail extends Model {

    public long id;

    public String checkinDate;

    public String checkinTime;

    public String note;

    public String info;

    public int numCheckinDays;

    public boolean isCheckinMakeup;
}

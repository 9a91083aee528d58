package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * One month of check-in dates.
 */
public class CheckinCalendar extends Model {

    public int year;

    public int month;

    public int numCheckinDays;
}

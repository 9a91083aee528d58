package com.solvilix.community.checkin;

import com.solvilix.model.Model;

/**
 * The month of the latest month calendar, packed as yyyymm.
 */
public class CalendarLatest extends Model {
    public int notifiedMonth;
}

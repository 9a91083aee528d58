package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * Whether a missed day can be made up, and its cost.
 */
public class CheckinMakeupInfo extends Model {

    public boolean checked;

    public int numCheckinDays;

    public int price;
}

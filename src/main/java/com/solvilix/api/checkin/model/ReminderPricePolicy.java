package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * The price of a reminder.
 */
public class ReminderPricePolicy extends Model {

    public int price;

    public int days;
}

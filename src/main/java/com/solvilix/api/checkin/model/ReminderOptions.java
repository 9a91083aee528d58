package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * The reminder choices offered.
 */
public class ReminderOptions extends Model {

    public String remindTime;
}

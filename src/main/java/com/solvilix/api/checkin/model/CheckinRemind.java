/*
 * Holds one reminder's id, its time as a string and whether it is enabled.
 */
package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * A check-in reminder.
 */
public class CheckinRemind extends Model {

    public long id;

    public String remindTime;

    public boolean enabled;
}

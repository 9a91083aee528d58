package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * The user's time zone setting.
 */
public class TimeZone extends Model {

    public String timezone;
}

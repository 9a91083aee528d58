/*
 * Three string fields: local time, session date and time zone.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class CheckinDate extends Model {
    public String localTime;
    public String sessionDate;
    public String timezone;
}

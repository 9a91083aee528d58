package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The user's word stats for today.
 */
public class UserStats extends Model {

    public int numCheckinDays;
    public int numToday;
}

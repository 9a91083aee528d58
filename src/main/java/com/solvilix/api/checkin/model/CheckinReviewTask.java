package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * One app's study task that a check-in waits on: the app's name, whether it is in the user's plan
 * (1) and how much is left.
 */
public class CheckinReviewTask extends Model {

    public String name;
    public int isInPlan;
    public Meta meta;

    public static class Meta extends Model {
        public int numLeft;
    }
}

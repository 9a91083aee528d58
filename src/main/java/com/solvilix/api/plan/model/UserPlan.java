package com.solvilix.api.plan.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

import java.util.List;

/**
 * A plan the user joined: from dateJoined to dateExpired ("yyyy-MM-dd"), with the days the user
 * checked in (validDates, validDays of them). status tells whether it is still running, was
 * finished or failed.
 */
public class UserPlan extends Model {

    public static final int STATUS_IN_PROCESS = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_FAILED = 2;

    public long id;

    public PlanInfo plan;

    public String dateJoined;

    public String dateExpired;

    public int validDays;

    public List<String> validDates;

    public int status;

    /** Days done so far. */
    public int numFinished;

    public ShareUrls shareUrls;

    public boolean isInProcess() {
        return status == STATUS_IN_PROCESS;
    }

    public boolean isFinished() {
        return status == STATUS_FINISHED;
    }

    public boolean isFailed() {
        return status == STATUS_FAILED;
    }
}

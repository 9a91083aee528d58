/*
 * A user's plan enrollment with dates, day counts, opened dates, status flags and the Plan.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class UserPlan extends Model {

    public int id;
    public String dateJoined;
    public String dateExpired;
    public int progress; //进度(每天各模式要求的新词总数和)
    public int usedDays; //已开启天数
    public int validDays; //有效天数
    public List<String> validDates; //被开启过的日期
    public boolean finished;//是否完成计划
    public boolean valid; //是否有效
    public Plan plan;


    /**
     * Reads plan.id, so a null plan throws; true only for id 7.
     */
    public boolean isSevenPlan() {
        return plan.id == 7;
    }

    /**
     * True only for plan id 4.
     */
    public boolean isThirtyPlan() {
        return plan.id == 4;
    }

}

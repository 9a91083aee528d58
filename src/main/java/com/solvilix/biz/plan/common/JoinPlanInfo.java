package com.solvilix.biz.plan.common;

/**
 * The plan picked to join, handed to JoinPlanConfirmActivity as JSON.
 */
public class JoinPlanInfo {

    public long id;

    public int period;

    public int coins;

    public int price;
}

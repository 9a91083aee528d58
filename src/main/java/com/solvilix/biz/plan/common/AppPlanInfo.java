package com.solvilix.biz.plan.common;

/**
 * The plan kind of the running app (PlanUtils.getPlanInfo): its name, the plan key the server
 * knows ("read", "sentence", "listen"), the screen title and the plan type (0 read, 1 sentence,
 * 2 listen).
 */
public class AppPlanInfo {

    public String name;

    public String plan;

    public String title;

    public int planType;
}

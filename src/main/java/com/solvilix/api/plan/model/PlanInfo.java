package com.solvilix.api.plan.model;

import com.solvilix.base.http.Model;

/**
 * A plan the user can join: it lasts period days, costs price coins to join (the deposit) and
 * pays coins back when it is finished.
 */
public class PlanInfo extends Model {

    public long id;

    public int period;

    public int price;

    public int coins;
}

/*
 * Data holder for a plan users can join: its name, period, per-day minimum and maximum, coin and
 * point rewards, number of participants and whether it was joined.
 */
package com.solvilix.reader.model;

import com.solvilix.model.Model;

public class Plan extends Model {

  public int id;           //计划id
  public String name;      //计划名称
  public String introduction;  //info
  public String resourceUri;
  public int numTotal;         //参与数
  public int period;           //计划周期
  public int minPerDay;
  public int maxPerDay;
  public int coins;
  public int points;
  public boolean joined;       //是否参与
}

/*
 * Callback that reports a chosen plan as a single integer count.
 */
package com.solvilix.biz.plan;

public interface OnPlanSelectedListener {
  void onPlanSelected(int count);
}

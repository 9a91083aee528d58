package com.solvilix.biz.checkin.provider;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solvilix.biz.checkin.CheckinCalendarActivity;
import com.solvilix.biz.checkin.CheckinListActivity;
import com.solvilix.biz.checkin.CheckinMakeUpListActivity;
import com.solvilix.biz.checkin.DescribeCheckinActivity;
import com.solvilix.router.checkin.CheckinLauncher;

/**
 * Registered with ARouter under this path, so other modules reach the check-in screens through
 * CheckinLauncher without a compile-time dependency on them.
 */
@Route(path = "/checkin/launcher")
public class CheckinLauncherImpl implements CheckinLauncher {

  /**
   * Nothing to prepare; each call does its own work.
   */
  @Override
  public void init(Context context) {

  }

  @Override
  public void startCheckinListActivity(Context context, String token, String failureUrl, String redirectCategory) {
    // Arguments pass unchanged to CheckinListActivity.createIntent.
    context.startActivity(CheckinListActivity.createIntent(context, token, failureUrl, redirectCategory));
  }

  @Override
  public void startCheckinCalendarActivity(Context context) {
    context.startActivity(new Intent(context,CheckinCalendarActivity.class));
  }

  @Override
  public void startCheckinMakeUpListActivity(Context context) {
    context.startActivity(new Intent(context,CheckinMakeUpListActivity.class));
  }

  @Override
  public void startDescribeCheckinActivity(Context context) {
    context.startActivity(new Intent(context, DescribeCheckinActivity.class));
  }
}

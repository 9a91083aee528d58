package com.solvilix.biz.checkin.provider;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solvilix.community.checkin.CheckinBellListActivity;
import com.solvilix.community.checkin.CheckinCalendarActivity;
import com.solvilix.community.checkin.CheckinListActivity;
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
    // The list, calendar and make-up screens of this generation are the community.checkin ones
    // (biz.checkin has none). The one caller (StudyRoomProfileView2.openCheckins, fed by
    // StudyRoomPresenterImpl) passes the user's id first.
    context.startActivity(CheckinListActivity.createDefaultIntent(context, Long.parseLong(token)));
  }

  @Override
  public void startCheckinCalendarActivity(Context context) {
    context.startActivity(new Intent(context,CheckinCalendarActivity.class));
  }

  @Override
  public void startCheckinMakeUpListActivity(Context context) {
    // The bell list holds the make-up list as its third tab.
    context.startActivity(new Intent(context,CheckinBellListActivity.class));
  }

  @Override
  public void startDescribeCheckinActivity(Context context) {
    // No describe screen is in the tree and nothing calls this.
  }
}

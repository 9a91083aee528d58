package com.solvilix.router.checkin;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Opens the check-in screens for other modules (implemented by the check-in module's
 * CheckinLauncherImpl).
 */
public interface CheckinLauncher extends IProvider {

    void startCheckinListActivity(Context context, String token, String failureUrl, String redirectCategory);

    void startCheckinCalendarActivity(Context context);

    void startCheckinMakeUpListActivity(Context context);

    void startDescribeCheckinActivity(Context context);
}

package com.solvilix.router.checkin;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Check-in services for other modules (implemented by the check-in module's CheckinServiceImpl).
 */
public interface CheckinService extends IProvider {

    void saveCheckinToken(Context context, String token);
}

/*
 * Registered at router path /checkin/service, it hands saveCheckinToken straight to
 * CheckinToken.saveCheckinToken with the same context and token, and init does no setup.
 */
package com.solvilix.biz.checkin.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solvilix.biz.checkin.CheckinToken;
import com.solvilix.router.checkin.CheckinService;

@Route(path = "/checkin/service")
public class CheckinServiceImpl implements CheckinService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void saveCheckinToken(Context context, String token){
        CheckinToken.saveCheckinToken(context, token);
    }
}

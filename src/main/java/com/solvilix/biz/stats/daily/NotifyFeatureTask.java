/*
 * A once-per-day task that asks the mobile app service to mark a feature as notified; the day is
 * recorded only when perform returns true.
 */
package com.solvilix.biz.stats.daily;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.common.api.service.MobileAppService;

public class NotifyFeatureTask extends OncePerDayTask {

    private boolean notified = false;

    public NotifyFeatureTask(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "notify_feature";
    }

    @Override
    public boolean perform(Context context) {
        MobileAppService.getInstance(context).markFeatureNotified().subscribe(new SBRespHandler<JsonElement>() {
            @Override
            public void onSuccess(JsonElement respData) {
                handleResult(respData);
            }

            public void handleResult(JsonElement respData) {
                notified = true;
            }
        });

        // Returns the flag as it stands when this line runs; the flag is set only from the success
        // callback of the request subscribed above.
        return notified;
    }

}

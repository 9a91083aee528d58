/*
 * Fetches the notification list outside any screen and publishes it as a sticky
 * NotificationsEvent, so a subscriber that registers later still gets the latest list. The request
 * is subscribed without setting any schedulers, and the result is logged and posted only on
 * success.
 */
package com.solvilix.biz.notification;

import android.content.Context;
import android.util.Log;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.common.api.service.NotificationService;
import com.solvilix.biz.common.model.Notification;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.NotificationsEvent;

import java.util.List;

public class NotificationTask {

    private Context context;

    public NotificationTask(Context context) {
        this.context = context;
    }

    public void fetchNotifications() {
        logMessage("fetch notification start");
        // Only onSuccess is overridden here, so failures get whatever SBRespHandler does by
        // default.
        NotificationService.getInstance(context).getNotifications().subscribe(new SBRespHandler() {

            @Override
            public void onSuccess(Object json) {
                handleNotifications((List<Notification>) json);
            }

            private void handleNotifications(List<Notification> notifications) {
                logMessage("fetch notification success");
                EventBusHelper.postSticky(new NotificationsEvent(notifications));
            }
        });
    }

    private void logMessage(String message) {
        // Every message goes to the debug log under one tag, prefixed with the class name.
        Log.d("NotificationTask", "NotificationTask" + " " + message);
    }
}

/*
 * Receives the notification-update broadcast, turns its JSON extra back into NotifyInfo objects
 * and passes them to the one registered callback. With no callback, or with any other action, it
 * does nothing.
 */
package com.solvilix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvilix.model.Model;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    private ReceiverCallback callback;

    public void registerCallback(ReceiverCallback callback) {
        // Only one callback is kept, and registering again replaces it.
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(callback != null && NotificationService.NOTIFICATION_UPDATE_ACTION.equals(intent.getAction())) {
            // Any failure while reading or parsing the extra is printed and dropped, so the
            // callback is not called for that broadcast.
            try {
                String notifyInfoListStr = intent.getStringExtra(NotificationService.NOTIFICATION_UPDATE_KEY);
                this.callback.notifyMessage(Model.fromJsonToList(notifyInfoListStr,
                                NotifyInfo.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ReceiverCallback {
        void notifyMessage(List<NotifyInfo> notifyInfoList);
    }
}

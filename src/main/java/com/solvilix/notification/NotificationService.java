/*
 * Bound service that fetches the notification list with its own API client and publishes the
 * result as a local broadcast. The client uses the application's cookie store. onCreate runs one
 * fetch, and bound components can start more through the binder. Each result is converted to
 * NotifyInfo objects, serialized to JSON and sent under NOTIFICATION_UPDATE_ACTION, which
 * NotificationReceiver parses back into a list.
 */
package com.solvilix.notification;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseApplication;
import com.solvilix.http.APIClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;
import com.solvilix.model.Notification;
import com.solvilix.service.BaseService;

import java.util.ArrayList;
import java.util.List;

public class NotificationService extends BaseService {
    private APIClient mClient;

    /**
     * Action and extra key shared with NotificationReceiver; the payload is a JSON string.
     */
    public static String NOTIFICATION_UPDATE_ACTION = "notification_updated_event";
    public static String NOTIFICATION_UPDATE_KEY = "notify_info_data";

    /**
     * True while a request is outstanding; fetchNotification returns at once while it is set, so a
     * call made during a request does nothing.
     */
    private boolean isRunning = false;

    private final IBinder mBinder = new NotificationBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = new APIClient();
        BaseApplication app = (BaseApplication)getApplication();
        // The application's cookie store lets this client send the cookies the application holds.
        mClient.setCookieStore(app.getCookieStore());
        fetchNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets a bound component get the service instance and call fetchNotification directly.
     */
    public class NotificationBinder extends Binder {
        public NotificationService getService() {
            return NotificationService.this;
        }
    }

    public void fetchNotification() {
        if (isRunning) {
            return;
        }
        d("fetchNotification is called");

        isRunning = true;
        mClient.notification(null, new ModelResponseHandler<Notification>(Notification.class) {
            @Override
            public void onSuccess(int statusCode, List<Notification> notificationList) {
                // A null or empty response still broadcasts an empty list.
                List<NotifyInfo> notifyInfoList = new ArrayList<NotifyInfo>();
                if (notificationList != null && notificationList.size() > 0) {
                    for (int i=0; i< notificationList.size(); i++) {
                        NotifyInfo notifiyInfo = new NotifyInfo(notificationList.get(i));
                        notifyInfoList.add(notifiyInfo);
                    }
                }
                broadcastNotification(notifyInfoList);

                // Cleared on success and on failure alike, so the next call can fetch again; a
                // failure sends no broadcast.
                isRunning = false;
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                isRunning = false;
            }
        });
    }

    private void broadcastNotification(List<NotifyInfo> notifyInfoList) {
        Intent intent = new Intent();
        intent.setAction(NOTIFICATION_UPDATE_ACTION);
        intent.putExtra(NOTIFICATION_UPDATE_KEY, Model.toJson(notifyInfoList));
        // LocalBroadcastManager delivers the intent only to receivers registered with it inside
        // this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

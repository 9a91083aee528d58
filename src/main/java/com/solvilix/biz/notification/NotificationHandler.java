/*
 * Callback that opens the screen or action suited to one tapped notification.
 */
package com.solvilix.biz.notification;

import com.solvilix.biz.common.model.Notification;

public interface NotificationHandler {
    public void handle(Notification notification);
}

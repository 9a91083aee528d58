package com.solvilix.notification;

import com.solvilix.model.Notification;

/**
 * One pending notification as the home tabs see it: its id and its type code from
 * NotificationType. It travels as JSON in NotificationService's broadcast.
 */
public class NotifyInfo {

    private long id;
    private int type;

    public NotifyInfo(Notification notification) {
        this.id = notification.id;
        this.type = NotificationType.name2Type(notification.notificationName);
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}

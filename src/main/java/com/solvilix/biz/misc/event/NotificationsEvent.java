/*
 * Holds a list of Notification entries copied from the constructor argument.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.common.model.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationsEvent  extends BizBaseModule {

    private List<Notification> notifications = new ArrayList<Notification>();

    /**
     * A null argument gives an empty list, never null. The getter returns the internal list
     * itself, so callers can change what the event holds.
     */
    public NotificationsEvent(List<Notification> notifications) {
        if (notifications != null) {
            this.notifications.addAll(notifications);
        }
    }

    public List<Notification> getNotifications() {
        return notifications;
    }
}

package com.solvilix.biz.misc.event;

/**
 * A notification of a type (the server's notification type number) was opened.
 */
public class NotificationEvent {

    private final int type;

    public NotificationEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

package com.solvilix.model;

/**
 * A notification the user can switch off: eventName is shown, notificationName identifies it.
 */
public class SubscribeNotification extends Model {
    public String eventName;
    public String notificationName;
    public boolean disabled;
}

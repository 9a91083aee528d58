/*
 * One notification entry; notificationName is the field ShortMessageFragment matches to find its
 * id.
 */
package com.solvilix.model;

public class Notification extends Model {
    public long id;
    public String notificationName, content, checkUrl;
    public String uriAndroid, uriIos;
    public int notificationNum;
}

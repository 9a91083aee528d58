/*
 * Holds one reminder sound's id, name and url string.
 */
package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * A reminder sound.
 */
public class VoiceReminderSound extends Model {

    public long id;

    public String name;

    public String url;
}

package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * A session token for signed check-in calls.
 */
public class SessionToken extends Model {

    public String token;

    public String iv;
}

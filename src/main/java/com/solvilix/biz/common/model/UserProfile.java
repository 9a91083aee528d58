package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The account's profile: the phone bound to it (mobile is null when none is).
 */
public class UserProfile extends Model {
    public Mobile mobile;

    public static class Mobile extends Model {
        public String mobile;
    }
}

package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * Which message tabs have news: private messages from users, and system broadcasts.
 */
public class MessageNotify extends Model {

    private boolean hasUserSms;
    private boolean hasSysSms;

    public boolean isHasUserSms() {
        return hasUserSms;
    }

    public void setHasUserSms(boolean hasUserSms) {
        this.hasUserSms = hasUserSms;
    }

    public boolean isHasSysSms() {
        return hasSysSms;
    }

    public void setHasSysSms(boolean hasSysSms) {
        this.hasSysSms = hasSysSms;
    }
}

package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * Whether the WeChat check-in reminder is on.
 */
public class WechatRemindStatus extends Model {

    public boolean status;
    /** True while the binding is only a placeholder, not a real WeChat account. */
    public boolean isMocked;
}

package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * The WeChat check-in reminder's settings.
 */
public class WechatRemindConfig extends Model {

    public long timePoint;

    public boolean isEnable;
}

/*
 * Carries a time zone name. BaseSettingActivity copies it into its cached field and into its label
 * when the event arrives.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;

public class TimeZoneEvent extends BizBaseModule {

    private String timeZone;

    public TimeZoneEvent(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }
}

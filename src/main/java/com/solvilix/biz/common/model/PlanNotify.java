package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

import org.apache.commons.lang.StringUtils;

/**
 * The notification a plan result screen was opened from: the event it carries is posted so the
 * notification counts drop it. An empty one (opened without a notification) carries nothing.
 */
public class PlanNotify extends Model {

    public long id;

    public String event;

    public boolean isValid() {
        return StringUtils.isNotBlank(event);
    }

    public String getEvent() {
        return event;
    }
}

/*
 * Wraps a live room's integer status.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * 直播间在线状态
 *
 */
public class LiveStatus extends Model {

    public int status;

    /**
     * Returns true only for status 1; any other value gives false.
     */
    public boolean isOpen() {
        return (status == 1);
    }
}

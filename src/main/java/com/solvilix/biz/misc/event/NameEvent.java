/*
 * Event type that exposes a single name string through getName.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;

public class NameEvent extends BizBaseModule {

    private String name;

    public String getName() {
        return name;
    }
}

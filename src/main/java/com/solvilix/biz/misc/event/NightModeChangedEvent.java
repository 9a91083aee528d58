/*
 * Event type that adds nothing to BizBaseModule beyond calling its constructor.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;

public class NightModeChangedEvent extends BizBaseModule {

    public NightModeChangedEvent() {
        super();
    }
}

/*
 * Event holding an integer state; isOn is true only when the state equals 1, and any other value
 * reads as off.
 */
package com.solvilix.reader.event;

import com.solvilix.biz.common.BizBaseModule;

public class ToggleEvent extends BizBaseModule {

    private int state;

    public ToggleEvent(int state) {
        this.state = state;
    }

    public boolean isOn() {
        return state == 1;
    }
}

/*
 * Event carrying the applet returned after a successful switch change.
 */
package com.solvilix.biz.settings.learning.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.common.model.Applet;

public class AppletUpdatedEvent extends BizBaseModule {

    private Applet applet;

    public AppletUpdatedEvent(Applet applet) {
        this.applet = applet;
    }
}

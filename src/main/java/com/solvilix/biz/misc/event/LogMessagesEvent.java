/*
 * Carries an enabled flag together with a list of LogMessage entries.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.common.model.LogMessage;

import java.util.ArrayList;
import java.util.List;

public class LogMessagesEvent extends BizBaseModule {

    private boolean enabled = false;
    private List<LogMessage> logMessages = new ArrayList<LogMessage>();

    /**
     * Copies the entries into its own list, so later changes to the caller's list don't show here,
     * and a null argument leaves the list empty. getLogMessages returns that list itself, not a
     * copy.
     */
    public LogMessagesEvent(boolean enabled, List<LogMessage> logMessages) {
        this.enabled = enabled;
        if(logMessages != null){
            this.logMessages.addAll(logMessages);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<LogMessage> getLogMessages() {
        return logMessages;
    }
}

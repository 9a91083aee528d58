/*
 * Wraps one LogMessage that is fixed at construction; a null argument is stored as given and
 * returned by getLogMessage.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.common.model.LogMessage;

public class LogMessageEvent extends BizBaseModule {

    private LogMessage logMessage;

    public LogMessageEvent(LogMessage logMessage) {
        this.logMessage = logMessage;
    }

    public LogMessage getLogMessage() {
        return logMessage;
    }
}

/*
 * Carries a success flag and a message string; only the flag can be read back, through isSuccess.
 */
package com.solvilix.reader.model;

import com.solvilix.biz.common.BizBaseModule;

public class AnswerEvent extends BizBaseModule {

    private boolean success;
    private String message;

    public AnswerEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}

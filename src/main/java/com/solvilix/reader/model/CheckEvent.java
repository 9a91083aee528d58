package com.solvilix.reader.model;

import com.solvilix.biz.common.BizBaseModule;

/**
 * Check result. It holds a success flag and a message.
 */
public class CheckEvent extends BizBaseModule {

    private boolean success;
    private String message;

    public CheckEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}

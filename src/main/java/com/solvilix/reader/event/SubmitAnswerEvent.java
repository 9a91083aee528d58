/*
 * Event holding one integer status; isSuccess and isFailure compare it with the two constants, so
 * any other value makes both return false.
 */
package com.solvilix.reader.event;

import com.solvilix.model.Event;

public class SubmitAnswerEvent extends Event {
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 2;
    private int status;

    public SubmitAnswerEvent(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public boolean isFailure() {
        return status == STATUS_FAILURE;
    }
}

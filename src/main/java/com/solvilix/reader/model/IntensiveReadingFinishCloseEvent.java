/*
 * Event that carries one message string, set at construction and read through getMsg.
 */
package com.solvilix.reader.model;

import com.solvilix.model.Event;

public class IntensiveReadingFinishCloseEvent extends Event {

    private String msg;

    public IntensiveReadingFinishCloseEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}

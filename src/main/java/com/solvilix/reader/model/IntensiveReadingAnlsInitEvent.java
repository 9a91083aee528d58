/*
 * Event reporting an initialization outcome as a success flag (isInitSuccess) and a message
 * (getMsg), both fixed at construction.
 */
package com.solvilix.reader.model;

import com.solvilix.model.Event;

/**
 *
 * 精读 sdk 初始化个分析结果
 */
public class IntensiveReadingAnlsInitEvent extends Event {

    private boolean result;
    private String msg;

    public IntensiveReadingAnlsInitEvent(boolean isSuccess, String msg) {
        this.result = isSuccess;
        this.msg = msg;
    }

    public boolean isInitSuccess() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}

/*
 * Event-bus payload that holds, by reference, the comment texts queued on the message screen.
 */
package com.solvilix.biz.studyroom.message.event;

import com.solvilix.biz.common.BizBaseModule;

import java.util.List;

public class SentCommentsEvent extends BizBaseModule {
    public List<String> contents;

    public SentCommentsEvent(List<String> contents) {
        this.contents = contents;
    }
}

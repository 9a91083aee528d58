/*
 * Empty event type extending BizBaseModule, adding no fields or methods.
 */
package com.solvilix.biz.exam.assistant.main.common.event;

import com.solvilix.biz.common.BizBaseModule;

public class ExamFinishEvent extends BizBaseModule {
}

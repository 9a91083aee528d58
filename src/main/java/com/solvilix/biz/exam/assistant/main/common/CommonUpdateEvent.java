package com.solvilix.biz.exam.assistant.main.common;

import com.solvilix.biz.common.BizBaseModule;

/**
 普通的更新event
 */
public class CommonUpdateEvent extends BizBaseModule {
}

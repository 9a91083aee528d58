package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * One log line, as LogMessageEvent and LogMessagesEvent carry it.
 */
public class LogMessage extends Model {
}

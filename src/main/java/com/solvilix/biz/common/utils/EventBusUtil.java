package com.solvilix.biz.common.utils;

/**
 * The event bus helpers under an older name; they are in biz.common.util.EventBusHelper.
 */
public class EventBusUtil extends com.solvilix.biz.common.util.EventBusHelper {
}

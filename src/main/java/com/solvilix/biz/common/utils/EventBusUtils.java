package com.solvilix.biz.common.utils;

/**
 * The event bus helpers under an older name; they are in biz.common.util.EventBusHelper.
 */
public class EventBusUtils extends com.solvilix.biz.common.util.EventBusHelper {
}

/*
 * Event with no payload; subscribers can tell it apart only by its type.
 */
package com.solvilix.reader.event;

import com.solvilix.biz.common.BizBaseModule;

public class SimpleEvent extends BizBaseModule {
}

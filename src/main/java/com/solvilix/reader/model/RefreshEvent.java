/*
 * Event type with no fields of its own, extending BizBaseModule.
 */
package com.solvilix.reader.model;

import com.solvilix.biz.common.BizBaseModule;

public class RefreshEvent extends BizBaseModule {

}

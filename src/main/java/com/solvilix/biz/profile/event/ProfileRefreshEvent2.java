/*
 * A second marker with no data, distinct by type from ProfileRefreshEvent.
 */
package com.solvilix.biz.profile.event;

import com.solvilix.biz.common.BizBaseModule;

public class ProfileRefreshEvent2 extends BizBaseModule {
}

/*
 * A marker with no data of its own, where its type alone is the signal.
 */
package com.solvilix.biz.profile.event;

import com.solvilix.biz.common.BizBaseModule;

public class ProfileRefreshEvent extends BizBaseModule {
}

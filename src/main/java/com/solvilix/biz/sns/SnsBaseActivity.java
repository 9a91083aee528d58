/*
 * Subclasses BizBaseModule without adding any fields or methods.
 */
package com.solvilix.biz.sns;

import com.solvilix.biz.common.BizBaseModule;

public class SnsBaseActivity extends BizBaseModule {
}

/*
 * Fragment subclass of BaseFragment that adds no members of its own.
 */
package com.solvilix.biz.common;

import com.solvilix.base.android.BaseFragment;

public class BizBase extends BaseFragment {
}

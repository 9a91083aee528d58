package com.solvilix.biz.common.mvp;

import com.solvilix.base.presenter.BaseReleasable;

/**
 * A BizModel with nothing to release.
 */
public abstract class BaseBizModel extends BaseReleasable implements BizModel {
}

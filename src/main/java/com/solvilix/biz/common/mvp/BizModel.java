package com.solvilix.biz.common.mvp;

import com.solvilix.base.presenter.Releasable;

/**
 * The data side of a BaseBizPresenter; released when the presenter is destroyed.
 */
public interface BizModel extends Releasable {
}

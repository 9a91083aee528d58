package com.solvilix.biz.common.mvp3;

import com.solvilix.base.mvp3.MvpPresenter;

/**
 * 中间人，连接 view 层与 model 层
 */

public interface SBMvpPresenter<M, V> extends MvpPresenter<M, V> {
}

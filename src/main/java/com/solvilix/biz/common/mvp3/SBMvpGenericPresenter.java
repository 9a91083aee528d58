package com.solvilix.biz.common.mvp3;

import com.solvilix.base.mvp3.BasePresenter;
import com.solvilix.base.mvp3.MvpModel;
import com.solvilix.base.mvp3.MvpView;

/**
 * 带上 Model<->View 的通用 Presenter
 */

public abstract class SBMvpGenericPresenter<M extends MvpModel, V extends MvpView> extends BasePresenter<M, V> implements SBMvpPresenter<M, V> {

}

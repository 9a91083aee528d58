package com.solvilix.biz.account.signup.telephone.presenter;

import com.solvilix.biz.account.signup.telephone.model.SettingPasswordModel;
import com.solvilix.biz.account.signup.telephone.view.SettingPasswordView;
import com.solvilix.biz.common.mvp3.SBMvpPresenter;

/**
 * 注册: 设置密码
 */
public interface SettingPasswordContract extends SBMvpPresenter<SettingPasswordModel, SettingPasswordView> {
}

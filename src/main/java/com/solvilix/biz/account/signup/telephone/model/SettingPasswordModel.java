package com.solvilix.biz.account.signup.telephone.model;

import com.solvilix.api.account.model.TelephoneVerificationKey;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.mvp3.SBMvpModel;

import rx.Observable;

/**
 * 注册: 设置密码. What the set-password step asks of its model: register the phone with the
 * checked code and the password, then fetch the new user.
 */
public interface SettingPasswordModel extends SBMvpModel {

    Observable<TelephoneVerificationKey> register(String telephone, String verifyCode,
                                                  String password, String passwordConfirm);

    Observable<User> getUserInfo();
}

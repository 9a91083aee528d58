/*
 * Declares the single submit callback through which the password-setting view hands the entered
 * credentials to the presenter.
 */
package com.solvilix.biz.account.signup.telephone.presenter;

import com.solvilix.base.mvp3.ViewModel;

public interface SettingPasswordPresenter extends ViewModel {

    void submit(String telephone, String verifyCode, String password, String passwordConfirm);
}

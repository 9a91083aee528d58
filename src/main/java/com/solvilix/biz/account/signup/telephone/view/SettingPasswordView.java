/*
 * Screen contract the presenter drives: a success callback that receives the user and the
 * credentials used, plus focus requests for whichever password field failed its check.
 */
package com.solvilix.biz.account.signup.telephone.view;

import com.solvilix.biz.account.signup.telephone.presenter.SettingPasswordPresenter;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;

public interface SettingPasswordView extends SBMvpViewContract<SettingPasswordPresenter> {

    void onSignupSuccess(User user, String telephone, String password);

    void focusPassword();

    void focusConfirmPassword();
}

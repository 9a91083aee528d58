/*
 * Concrete new-password presenter; its body adds nothing to PasswordPresenter.
 */
package com.solvilix.biz.account.forgetpassword.presenter.impl;

import com.solvilix.biz.account.forgetpassword.presenter.PasswordPresenter;

public class PasswordPresenterImpl extends PasswordPresenter {
}

/*
 * Concrete account-step presenter; its body adds nothing to AccountInputPresenter.
 */
package com.solvilix.biz.account.forgetpassword.presenter.impl;

import com.solvilix.biz.account.forgetpassword.presenter.AccountInputPresenter;

public class AccountInputPresenterImpl extends AccountInputPresenter {
}

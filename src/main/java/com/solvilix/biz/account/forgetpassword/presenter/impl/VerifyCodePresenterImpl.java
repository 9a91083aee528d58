/*
 * Concrete code-step presenter; its body adds nothing to VerifyCodePresenter.
 */
package com.solvilix.biz.account.forgetpassword.presenter.impl;

import com.solvilix.biz.account.forgetpassword.presenter.VerifyCodePresenter;

public class VerifyCodePresenterImpl extends VerifyCodePresenter {
}

/*
 * Presenter contract for the code step. VerifyCodePresenter implements its single method.
 */
package com.solvilix.biz.account.forgetpassword.view;

import com.solvilix.biz.common.mvp.Presenter;

/**
 * 验证码
 */
public interface VerifyCodeView extends Presenter {

    void onCodeInputRequested();
}

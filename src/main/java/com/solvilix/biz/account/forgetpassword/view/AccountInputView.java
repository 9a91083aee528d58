package com.solvilix.biz.account.forgetpassword.view;

import com.solvilix.biz.common.mvp.Presenter;

/**
 * 填写account
 */
public interface AccountInputView extends Presenter {
}

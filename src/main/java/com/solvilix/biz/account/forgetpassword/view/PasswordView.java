package com.solvilix.biz.account.forgetpassword.view;

import com.solvilix.biz.common.mvp.Presenter;

/**
 * 填写新密码
 */
public interface PasswordView extends Presenter {
}

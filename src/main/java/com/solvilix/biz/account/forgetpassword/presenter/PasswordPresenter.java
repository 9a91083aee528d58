/*
 * Handles the final reset step. It checks the new password locally and, if it passes, sends the
 * account, code and both passwords through ResetPasswordApi, then reports to PasswordStepView.
 * Input arrives either directly through submitNewPassword or as a PasswordEvent on the bus, which
 * is registered in onCreate and unregistered in onDestroy. onCreate must run first so the view
 * field is set. The request runs on the io scheduler, results come back on the main thread, and
 * addSubscription tracks it.
 */
package com.solvilix.biz.account.forgetpassword.presenter;

import com.solvilix.api.account.model.TelephoneVerificationKey;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.presenter.Releasable;
import com.solvilix.biz.account.forgetpassword.api.ResetPasswordApi;
import com.solvilix.biz.account.forgetpassword.api.ResetPasswordApiImpl;
import com.solvilix.biz.account.forgetpassword.event.PasswordEvent;
import com.solvilix.biz.account.forgetpassword.ui.PasswordStepView;
import com.solvilix.biz.account.forgetpassword.view.PasswordView;
import com.solvilix.biz.common.mvp.BaseBizPresenter;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.util.EventBusHelper;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PasswordPresenter extends BaseBizPresenter implements PasswordView {

    private PasswordStepView passwordStepView;

    @Override
    protected Releasable createModel() {
        // The model is built through createApi so a subclass can swap the ResetPasswordApi.
        // submitNewPassword casts the model to that type.
        return createApi();
    }

    protected ResetPasswordApi createApi() {
        return new ResetPasswordApiImpl();
    }

    @Override
    protected void onCreate() {
        passwordStepView = getView(PasswordStepView.class);
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
    }

    /**
     * 提交填写的新密码
     */
    public void submitNewPassword(final String requestAccount, String code, String newPwd, String retypePwd) {
        // Blank means null, empty or whitespace only, so "   " is rejected here before the
        // equality check runs.
        if (StringUtils.isBlank(newPwd)) {
            passwordStepView.showMessage("密码不能为空");
            passwordStepView.onPasswordInvalid();
        } else if (!newPwd.equals(retypePwd)) {
            passwordStepView.showMessage("两次密码不一致");
            passwordStepView.onPasswordInvalid();
        } else {
            // The loading shown here is hidden in both the success and the failure handler.
            passwordStepView.showLoading();
            addSubscription(((ResetPasswordApi) getModel())
                    .resetPassword(requestAccount, code, newPwd, retypePwd)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<TelephoneVerificationKey>() {
                        @Override
                        public void onSuccess(TelephoneVerificationKey data) {
                            handleKey(data);
                        }

                        public void handleKey(TelephoneVerificationKey data) {
                            passwordStepView.hideLoading();
                            // The response data is not read; any success counts as a completed
                            // reset.
                            passwordStepView.onPasswordReset();
                        }

                        @Override
                        public void onFailure(RespException error) {
                            passwordStepView.hideLoading();
                            if (!ToastUtils.handleError(error)) {
                                passwordStepView.showError(error.getMessage());
                            }
                        }
                    }));
        }
    }

    public void onEventMainThread(PasswordEvent event) {
        submitNewPassword(event.getAccount(), event.getCode(), event.getNewPassword(), event.getRetypePassword());
    }
}

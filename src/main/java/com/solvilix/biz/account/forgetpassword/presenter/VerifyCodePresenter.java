/*
 * Handles the verification-code step. It asks ResetPasswordApi to send a reset code, checks the
 * code the user enters, and passes the returned key and the account to VerifyStepView. Both
 * actions can be started by bus events: AccountInputEvent sends a code and VerifyCodeEvent checks
 * one. These events arrive only after onCreate has fetched the view and registered. Requests run
 * on the io scheduler and are delivered on the main thread through addSubscription. onDestroy
 * unregisters first and then releases the view.
 */
package com.solvilix.biz.account.forgetpassword.presenter;

import com.solvilix.api.account.model.TelephoneVerificationKey;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.presenter.Releasable;
import com.solvilix.biz.account.forgetpassword.api.ResetPasswordApi;
import com.solvilix.biz.account.forgetpassword.api.ResetPasswordApiImpl;
import com.solvilix.biz.account.forgetpassword.event.AccountInputEvent;
import com.solvilix.biz.account.forgetpassword.event.VerifyCodeEvent;
import com.solvilix.biz.account.forgetpassword.ui.VerifyStepView;
import com.solvilix.biz.account.forgetpassword.view.VerifyCodeView;
import com.solvilix.biz.common.mvp.BaseBizPresenter;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.util.EventBusHelper;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VerifyCodePresenter extends BaseBizPresenter implements VerifyCodeView {

    private VerifyStepView codeStepView;

    @Override
    protected Releasable createModel() {
        return createApi();
    }

    protected ResetPasswordApi createApi() {
        return new ResetPasswordApiImpl();
    }


    @Override
    protected void onCreate() {
        codeStepView = getView(VerifyStepView.class);
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        // The view is released only after the presenter has stopped listening for bus events.
        codeStepView.release();
    }

    public void sendCode(final String account) {
        // The view is told a send has begun before the request starts. After that, only the
        // failure handler calls back into the view.
        codeStepView.onCodeSending();
        addSubscription(((ResetPasswordApi) getModel()).requestResetCode(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<TelephoneVerificationKey>() {
                    @Override
                    public void onSuccess(TelephoneVerificationKey data) {
                        handleKey(data);
                    }

                    public void handleKey(TelephoneVerificationKey data) {
                        // Success defers to SBRespHandler's own onSuccess. Nothing on the view
                        // changes, and the key in data is not used.
                        super.onSuccess(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // onCodeSendFailed runs on every failure, whether or not ToastUtils
                        // handles the message.
                        codeStepView.onCodeSendFailed();
                        if (!ToastUtils.handleError(error)) {
                            codeStepView.showError(error.getMessage());
                        }
                    }
                }));
    }

    public void showCredentials(String key, String account) {
        // Passes the server's key and the account to the view. verifyCode calls this once the
        // check succeeds.
        codeStepView.onCodeVerified(key, account);
    }

    public void verifyCode(final String account, String code) {
        // A blank code such as "" or "  " is rejected locally, and no check request is made.
        if (StringUtils.isBlank(code)) {
            codeStepView.showMessage("验证码不能为空");
            codeStepView.onCodeInvalid();
        } else {
            codeStepView.showLoading();
            addSubscription(((ResetPasswordApi) getModel())
                    .requestResetCodeWithType(account, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<TelephoneVerificationKey>() {
                        @Override
                        public void onSuccess(TelephoneVerificationKey data) {
                            handleKey(data);
                        }

                        public void handleKey(TelephoneVerificationKey data) {
                            codeStepView.hideLoading();
                            // The key from the check response, not the code the user typed, goes
                            // to the view along with the account.
                            showCredentials(data.getKey(), account);
                        }

                        @Override
                        public void onFailure(RespException error) {
                            codeStepView.hideLoading();
                            if (!ToastUtils.handleError(error)) {
                                codeStepView.showError(error.getMessage());
                            }
                        }
                    }));
        }
    }

    @Override
    public void onCodeInputRequested() {
        // Makes the same view call as the start of sendCode, but sends no request.
        codeStepView.onCodeSending();
    }


    public void onEventMainThread(AccountInputEvent event) {
        sendCode(event.getInput());
    }

    public void onEventMainThread(VerifyCodeEvent event) {
        verifyCode(event.getAccount(), event.getCode());
    }


}

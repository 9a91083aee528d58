/*
 * Handles the first reset step. It sorts an entered account into phone or email by regex, starts
 * the matching ResetPasswordApi request and reports results to PhoneStepView. onCreate must run
 * before any submit or event, because it fetches the view and registers for bus events; onDestroy
 * unregisters. Each request runs on the io scheduler, is delivered on the main thread and is
 * tracked through addSubscription. A PhoneEvent takes a longer path: a phone reset key is
 * requested first, and on success the number goes back through submitAccount.
 */
package com.solvilix.biz.account.forgetpassword.presenter;

import android.util.Log;

import com.solvilix.api.account.model.TelephoneVerificationKey;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.presenter.Releasable;
import com.solvilix.biz.account.forgetpassword.api.ResetPasswordApi;
import com.solvilix.biz.account.forgetpassword.api.ResetPasswordApiImpl;
import com.solvilix.biz.account.forgetpassword.event.PhoneEvent;
import com.solvilix.biz.account.forgetpassword.ui.PhoneStepView;
import com.solvilix.biz.account.forgetpassword.view.AccountInputView;
import com.solvilix.biz.common.mvp.BaseBizPresenter;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.util.EventBusHelper;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountInputPresenter extends BaseBizPresenter implements AccountInputView {

    private PhoneStepView phoneStepView;
    /**
     * 手机号正则匹配
     */
    private String phoneRegex = "^1\\d{10}$";
    /**
     * Matches exactly 11 digits starting with 1. For example, "13800000000" matches, but
     * "1380000000" (10 digits) and "+8613800000000" do not.
     */
    private Pattern phonePattern = Pattern.compile(phoneRegex);
    /**
     * 邮箱正则匹配
     */
    private String emailRegex = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
    private Pattern emailPattern = Pattern.compile(emailRegex);

    @Override
    protected Releasable createModel() {
        // The model is built through createApi so a subclass can supply a different
        // ResetPasswordApi. The casts in the send methods rely on the model being of that type.
        return createApi();
    }

    protected ResetPasswordApi createApi() {
        return new ResetPasswordApiImpl();
    }


    @Override
    protected void onCreate() {
        phoneStepView = getView(PhoneStepView.class);
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
    }

    /**
     * 提交填写的account，判断手机邮箱
     */
    public void submitAccount(String account) {
        // The phone pattern is tested first. Input that matches neither pattern, including an
        // empty string, starts no request and shows nothing.
        if (phonePattern.matcher(account).matches()) {
            sendResetCode(account);
        } else if (emailPattern.matcher(account).matches()) {
            sendEmailCode(account);
        }
    }

    private void sendPhoneCode(final String account) {
        // A blank number is reported to the view, and no request is made.
        if (StringUtils.isBlank(account)) {
            phoneStepView.showMessage("请输入有效字符");
        } else {
            addSubscription(((ResetPasswordApi) getModel()).requestPhoneResetKey(account)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<TelephoneVerificationKey>() {
                        @Override
                        public void onSuccess(TelephoneVerificationKey data) {
                            handleKey(data);
                        }

                        public void handleKey(TelephoneVerificationKey data) {
                            // Once the phone reset key arrives, the number goes back through
                            // submitAccount. "13800000000" then reaches sendResetCode; a value
                            // that fails the phone pattern goes to the email check or stops there.
                            submitAccount(account);
                        }

                        @Override
                        public void onFailure(RespException error) {
                            Log.i("exception", error.toString());
                            // The view shows the error message only when ToastUtils.handleError
                            // returns false for this error.
                            if (!ToastUtils.handleError(error)) {
                                phoneStepView.showError(error.getMessage());
                            }
                        }
                    }));

        }
    }


    private void sendEmailCode(final String account) {
        // Loading is shown before subscribing and hidden in both the success and the failure
        // handler, so either outcome clears it.
        phoneStepView.showLoading();
        addSubscription(((ResetPasswordApi) getModel()).requestResetKey(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<TelephoneVerificationKey>() {
                    @Override
                    public void onSuccess(TelephoneVerificationKey data) {
                        handleKey(data);
                    }

                    public void handleKey(TelephoneVerificationKey data) {
                        phoneStepView.hideLoading();
                        // The view is given the address the reset email was requested for.
                        phoneStepView.onResetEmailSent(account);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        phoneStepView.hideLoading();
                        if (!ToastUtils.handleError(error)) {
                            phoneStepView.showError(error.getMessage());
                        }
                    }
                }));
    }


    public void sendResetCode(final String account) {
        // Unlike the email path, this path shows and hides no loading indicator.
        addSubscription(((ResetPasswordApi) getModel())
                .requestResetCode(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<TelephoneVerificationKey>() {
                    @Override
                    public void onSuccess(TelephoneVerificationKey data) {
                        handleKey(data);
                    }

                    public void handleKey(TelephoneVerificationKey data) {
                        phoneStepView.onResetCodeSent(account);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!ToastUtils.handleError(error)) {
                            phoneStepView.showError(error.getMessage());
                        }
                    }
                }));
    }

    /**
     * Receives PhoneEvent through the bus registration made in onCreate. This is the only caller
     * of sendPhoneCode.
     */
    public void onEventMainThread(PhoneEvent event) {
        sendPhoneCode(event.getPhone());
    }

}

/*
 * Drives the sign-up password step. onStart fetches the view and installs an inner submit callback
 * as the view's model, and that callback checks both password entries. Valid input goes to
 * submitPassword, which registers through the model and then fetches the user's info. Both calls
 * run off the main thread, and the result comes back on it. The view field is shared by the
 * callback and the response handler, and it holds a reference only between onStart and onDestroy.
 */
package com.solvilix.biz.account.signup.telephone.presenter.impl;

import com.solvilix.api.account.model.TelephoneVerificationKey;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.account.signup.telephone.model.SettingPasswordModel;
import com.solvilix.biz.account.signup.telephone.presenter.SettingPasswordContract;
import com.solvilix.biz.account.signup.telephone.presenter.SettingPasswordPresenter;
import com.solvilix.biz.account.signup.telephone.view.SettingPasswordView;
import com.solvilix.biz.common.error.ToastUtils;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 注册: 设置密码
 */
public class SettingPasswordPresenterImpl extends SBMvpGenericPresenter<SettingPasswordModel, SettingPasswordView>
        implements SettingPasswordContract {
    private SettingPasswordView view;

    /**
     * The checks run in order, so if both fields are empty only the empty-password toast appears.
     * A whitespace-only password such as "  " also counts as blank. Matching is exact, so "abc"
     * against "abd" takes the mismatch branch and moves focus to the confirm field.
     */
    private SettingPasswordPresenter submitListener = new SettingPasswordPresenter() {
        @Override
        public void submit(String telephone, String verifyCode, String password, String passwordConfirm) {
            if (StringUtils.isBlank(password)) {
                view.showToast("密码不能为空");
                view.focusPassword();
            } else if (!password.equals(passwordConfirm)) {
                view.showToast("两次密码不一致");
                view.focusConfirmPassword();
            } else {
                submitPassword(telephone, verifyCode, password, passwordConfirm);
            }
        }
    };

    @Override
    protected void onStart() {
        view = getView(SettingPasswordView.class);
        view.setModel(submitListener);
    }

    @Override
    protected void onDestroy() {
        view = null;
    }

    public void submitPassword(final String telephone,
                               final String verifyCode,
                               final String password,
                               String passwordConfirm) {
        view.showProgress();
        // register's verification key is ignored and only triggers getUserInfo, so a failure in
        // either request reaches onFailure.
        addSubscription(getModel().register(telephone, verifyCode, password, passwordConfirm)
                .flatMap(new Func1<TelephoneVerificationKey, Observable<User>>() {
                    @Override
                    public Observable<User> call(TelephoneVerificationKey verificationKey) {
                        return getModel().getUserInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<User>() {

                    @Override
                    public void onSuccess(User user) {
                        view.dismissProgress();
                        view.onSignupSuccess(user, telephone, password);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        view.dismissProgress();
                        // A false return from handleError means the error was not handled there,
                        // so its message is shown in an alert dialog instead.
                        if (!ToastUtils.handleError(error)) {
                            // 当做其它错误处理
                            view.showAlertDialog(error.getMessage());
                        }
                    }

                }));
    }
}

/*
 * Validates the phone form and calls the user API: sendCode asks for a code for the trimmed
 * number, and verify binds the number with the code, adding a password only when the account has
 * none. hasPassword is fixed at construction and decides two things: whether the view shows the
 * password field, and whether a password is required and sent. Results arrive on the main thread,
 * errors become toasts, and destroy clears the pending requests.
 */
package com.solvilix.biz.insurance.authentication.mobile.presenter.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.source.UserApiSource;
import com.solvilix.biz.common.model.UserProfile;
import com.solvilix.biz.insurance.authentication.mobile.presenter.PhoneVerifyPresenter;
import com.solvilix.biz.insurance.authentication.mobile.view.impl.PhoneVerifyViewImpl;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A user without a password (signed in through WeChat or Weibo) sets one along with the phone.
 */
public class PhoneVerifyPresenterImpl implements PhoneVerifyPresenter {

    /**
     * True when the account already has a password; in that case no password is asked for and null
     * is sent in its place.
     */
    private final boolean hasPassword;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private PhoneVerifyViewImpl view;

    public PhoneVerifyPresenterImpl(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    @Override
    public void attachView(PhoneVerifyViewImpl view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showPasswordInput(!hasPassword);
    }

    @Override
    public void sendCode(String mobile) {
        // A blank or whitespace-only number is stopped here with a message, and no request is
        // made.
        if (StringUtils.isBlank(mobile)) {
            view.showMessage("请输入手机号");
            return;
        }
        // No loading dialog is shown for this request; only a toast reports the result.
        subscriptions.add(UserApiSource.getInstance(AppContextHolder.getContext())
                .sendMobileCode(mobile.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        view.showMessage("验证码已发送");
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view.showMessage(e.getMessage());
                    }
                }));
    }

    @Override
    public void verify(final String mobile, String code, String password) {
        if (StringUtils.isBlank(mobile) || StringUtils.isBlank(code)) {
            view.showMessage("请输入手机号和验证码");
            return;
        }
        // A password is checked only for an account without one; when hasPassword is true,
        // whatever was typed is ignored.
        if (!hasPassword && StringUtils.isBlank(password)) {
            view.showMessage("请设置密码");
            return;
        }
        view.showLoading();
        // The mobile and the code are trimmed before sending, but the password is sent as typed.
        subscriptions.add(UserApiSource.getInstance(AppContextHolder.getContext())
                .bindMobile(mobile.trim(), code.trim(), hasPassword ? null : password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<UserProfile>() {
                    @Override
                    public void onSuccess(UserProfile profile) {
                        view.dismissLoading();
                        // The number the server returned is preferred, with a fallback to the
                        // trimmed input when profile.mobile is null; for example, input with
                        // spaces around it and no server number yields the number without the
                        // spaces.
                        view.showVerified(profile.mobile != null ? profile.mobile.mobile : mobile.trim());
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view.dismissLoading();
                        view.showMessage(e.getMessage());
                    }
                }));
    }

    @Override
    public void destroy() {
        subscriptions.clear();
    }
}

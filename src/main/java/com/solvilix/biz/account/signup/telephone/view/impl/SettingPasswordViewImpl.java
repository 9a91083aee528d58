/*
 * Binds the password-setting screen's widgets to the model supplied by the presenter. The submit
 * button reads both fields and forwards them, together with the telephone and code fixed at
 * construction. On success, the user and credentials are stored before the sign-up success screen
 * is launched.
 */
package com.solvilix.biz.account.signup.telephone.view.impl;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvilix.R;
import com.solvilix.biz.account.LoginFallbackHelper;
import com.solvilix.biz.account.LoginSuccessIntents;
import com.solvilix.biz.account.PasswordVisibilityToggle;
import com.solvilix.biz.account.signup.telephone.presenter.SettingPasswordPresenter;
import com.solvilix.biz.account.signup.telephone.view.SettingPasswordView;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.mvp3.SBMvpView;

/**
 * 注册: 设置密码
 */
public class SettingPasswordViewImpl extends SBMvpView<SettingPasswordPresenter> implements SettingPasswordView {
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    /**
     * telephone and verifyCode are captured by the click listener and passed unchanged with every
     * submit.
     */
    public SettingPasswordViewImpl(Activity activity, final String telephone, final String verifyCode) {
        super(activity);

        passwordInput = (EditText) activity.findViewById(R.id.password);
        confirmPasswordInput = (EditText) activity.findViewById(R.id.confirm_password);

        Button submit = (Button) activity.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing while getModel() returns null, for example before the
                // presenter's onStart has called setModel.
                if (getModel() != null) {
                    String password = passwordInput.getText().toString();
                    String passwordConfirm = confirmPasswordInput.getText().toString();
                    getModel().submit(telephone, verifyCode, password, passwordConfirm);
                }
            }
        });

        PasswordVisibilityToggle.bindToggle(passwordInput, 0, 0);
        PasswordVisibilityToggle.bindToggle(confirmPasswordInput, 1, 1);
    }

    @Override
    public void onSignupSuccess(User user, String telephone, String password) {
        // The user is saved against the application context, and the telephone and password go to
        // LoginFallbackHelper. Both happen before the success activity is started.
        UserPreferences.saveUser(getActivity().getApplicationContext(), user);
        LoginFallbackHelper.saveMagicNumber(getActivity(), telephone, password);
        getActivity().startActivity(LoginSuccessIntents.buildSignUpSuccessIntent(getActivity()));
    }

    @Override
    public void focusPassword() {
        passwordInput.requestFocus();
    }

    @Override
    public void focusConfirmPassword() {
        confirmPasswordInput.requestFocus();
    }
}

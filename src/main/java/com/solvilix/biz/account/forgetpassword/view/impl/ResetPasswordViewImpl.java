/*
 * Drives the new-password screen of the phone reset path. It keeps the phone and verification code
 * handed over from the previous step and posts them with both typed passwords as a
 * ResetPasswordRequest when Submit is tapped. It offers exits to the success screen or back to
 * verification, and each exit finishes this activity.
 */
package com.solvilix.biz.account.forgetpassword.view.impl;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvilix.R;
import com.solvilix.biz.account.PasswordVisibilityToggle;
import com.solvilix.biz.account.forgetpassword.ResetPasswordSuccessActivity;
import com.solvilix.biz.account.forgetpassword.TelephoneVerificationActivity;
import com.solvilix.biz.account.forgetpassword.event.ResetPasswordRequest;
import com.solvilix.biz.account.forgetpassword.view2.PasswordStepView;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.common.util.EventBusHelper;

public class ResetPasswordViewImpl extends BasePresenter implements PasswordStepView {

    private EditText passwordInput;
    private EditText confirmPasswordInput;
    /**
     * Phone and code come from the constructor and are only read later, when building the request
     * and when returning to verification.
     */
    private String phone;
    private String code;

    public ResetPasswordViewImpl(final Activity activity, String phone, String code) {
        super(activity);
        this.code = code;
        this.phone = phone;
        passwordInput = (EditText) activity.findViewById(R.id.password);
        confirmPasswordInput = (EditText) activity.findViewById(R.id.confirm_password);

        PasswordVisibilityToggle.bindToggle(passwordInput, 0, 2);
        PasswordVisibilityToggle.bindToggle(confirmPasswordInput, 0, 2);

        Button submit = (Button) activity.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordViewImpl.this.submit();
            }
        });
    }

    @Override
    public void showResetSuccess() {
        getActivity().startActivity(ResetPasswordSuccessActivity.createPhoneIntent(getActivity()));
        getActivity().finish();
    }

    @Override
    public void showVerification() {
        // Reuses the stored phone so the verification screen reopens for the same number.
        getActivity().startActivity(TelephoneVerificationActivity.createIntent(getActivity(), phone));
        getActivity().finish();
    }

    @Override
    public void focusPassword() {
        passwordInput.requestFocus();
    }

    public void submit() {
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        // Both fields are sent as typed; this class does not compare them or check that they are
        // non-empty.
        EventBusHelper.post(new ResetPasswordRequest(phone, code, password, confirmPassword));
    }
}

/*
 * Wires the phone form straight onto the activity: the two buttons hand the raw field text to the
 * presenter, which trims and validates it. The presenter calls back to show or hide the password
 * field, give messages, toggle the progress dialog and, once the phone is bound, leave the screen.
 * setPresenter must be called before either button is clicked.
 */
package com.solvilix.biz.insurance.authentication.mobile.view.impl;

import android.view.View;
import android.widget.EditText;

import com.solvilix.R;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.insurance.authentication.mobile.presenter.PhoneVerifyPresenter;
import com.solvilix.biz.insurance.authentication.phone.InsurancePhoneVerifyActivity;

/**
 * The phone, the code sent to it and, for a user without one, a new password; a verified phone
 * goes on to the insurance's phone check.
 */
public class PhoneVerifyViewImpl {

    private final BizActivity activity;
    private final EditText mobileText;
    private final EditText codeText;
    private final EditText passwordText;
    private PhoneVerifyPresenter presenter;

    public PhoneVerifyViewImpl(BizActivity activity) {
        this.activity = activity;
        mobileText = (EditText) activity.findViewById(R.id.phone_verify_mobile);
        codeText = (EditText) activity.findViewById(R.id.phone_verify_code);
        passwordText = (EditText) activity.findViewById(R.id.phone_verify_password);
        activity.findViewById(R.id.phone_verify_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendCode(mobileText.getText().toString());
            }
        });
        activity.findViewById(R.id.phone_verify_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.verify(mobileText.getText().toString(), codeText.getText().toString(),
                        passwordText.getText().toString());
            }
        });
    }

    public void setPresenter(PhoneVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public void showPasswordInput(boolean show) {
        // GONE rather than INVISIBLE, so the hidden field takes no space.
        passwordText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showMessage(String message) {
        activity.showToast(message);
    }

    public void showLoading() {
        activity.showProgressDialog();
    }

    public void dismissLoading() {
        activity.dismissProgressDialog();
    }

    public void showVerified(String mobile) {
        // Opens the insurance phone check with the bound number and finishes this screen, so back
        // does not return to the form.
        activity.startActivity(InsurancePhoneVerifyActivity.newIntentWithMobile(activity, mobile));
        activity.finish();
    }
}

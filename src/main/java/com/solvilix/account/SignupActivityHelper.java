/*
 * Drives a sign-up screen. onCreate finds the four fields; signup checks them, shows a progress
 * dialog and calls the client's signup. On success the user handler loads the user, as after a
 * log-in. onCreate must run before signup, which reads the fields that onCreate sets.
 */
package com.solvilix.account;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

import org.apache.commons.lang.StringUtils;

/**
 * The sign-up form: a new account is made and signed in, then the user is loaded as after a
 * log-in.
 */
public class SignupActivityHelper<T extends APIClient> {

    protected final SolvilixActivity<T> mActivity;
    protected final InitHandler<T> mInitHandler;
    protected final UserHandler<T> mUserHandler;

    protected TextView mUsernameTextView;
    protected TextView mEmailTextView;
    protected TextView mPasswordTextView;
    protected TextView mPassword2TextView;

    public SignupActivityHelper(SolvilixActivity<T> activity, InitHandler<T> initHandler,
            UserHandler<T> userHandler) {
        mActivity = activity;
        mInitHandler = initHandler;
        mUserHandler = userHandler;
    }

    public void onCreate(Bundle savedInstanceState) {
        mUsernameTextView = (TextView) mActivity.findViewById(R.id.tv_username);
        mEmailTextView = (TextView) mActivity.findViewById(R.id.tv_email);
        mPasswordTextView = (TextView) mActivity.findViewById(R.id.tv_password);
        mPassword2TextView = (TextView) mActivity.findViewById(R.id.tv_password_repeat);
    }

    public void signup() {
        String username = mUsernameTextView.getText().toString().trim();
        String email = mEmailTextView.getText().toString().trim();
        String password = mPasswordTextView.getText().toString();
        String password2 = mPassword2TextView.getText().toString();
        // The name and e-mail are trimmed and must not be blank; the password only has to be
        // non-empty, so a password of one space passes.
        if (StringUtils.isBlank(username) || StringUtils.isBlank(email) || StringUtils.isEmpty(password)) {
            mActivity.showToast(R.string.msg_signup_empty);
            return;
        }
        // Compared exactly and untrimmed, so "abc" and "abc " do not match; an empty repeat
        // against a non-empty password also fails here.
        if (!password.equals(password2)) {
            mActivity.showToast(R.string.msg_password_mismatch);
            return;
        }
        mActivity.showProgressDialog(mActivity.getString(R.string.msg_signing_up));
        mActivity.getClient().signup(mActivity, username, email, password, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                // The dialog is dismissed before either branch goes on, so it never stays up over
                // the next step.
                mActivity.dismissProgressDialog();
                // The new account's user is loaded the same way as after a log-in, so the
                // follow-up matches the log-in path.
                mUserHandler.user();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement response) {
                mActivity.dismissProgressDialog();
                // The activity's common handling gets the first chance; the raw error message is
                // shown only when it reports the error as not handled.
                if (!mActivity.handleCommonException(e)) {
                    mActivity.showToast(e.getMessage());
                }
            }
        });
    }
}

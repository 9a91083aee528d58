/*
 * Drives a log-in screen. onCreate finds the two fields and makes the keyboard's done or go key
 * submit the form. login checks the input, shows a progress dialog and calls the client's login,
 * and on success hands over to the user handler to load the user. onCreate must run before login,
 * which reads the fields that onCreate sets.
 */
package com.solvilix.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.biz.account.forgetpassword.ForgetPasswordEntranceActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

import org.apache.commons.lang.StringUtils;

/**
 * The log-in form: it sends the user name and password, then loads the user through the user
 * handler, whose success runs the module's init handler.
 */
public class LoginActivityHelper<T extends APIClient> {

    protected final SolvilixActivity<T> mActivity;
    protected final InitHandler<T> mInitHandler;
    protected final UserHandler<T> mUserHandler;

    protected TextView mUsernameTextView;
    protected TextView mPasswordTextView;

    public LoginActivityHelper(SolvilixActivity<T> activity, InitHandler<T> initHandler,
            UserHandler<T> userHandler) {
        mActivity = activity;
        mInitHandler = initHandler;
        mUserHandler = userHandler;
    }

    public void onCreate(Bundle savedInstanceState) {
        mUsernameTextView = (TextView) mActivity.findViewById(R.id.tv_username);
        mPasswordTextView = (TextView) mActivity.findViewById(R.id.tv_password);
        // Only the password field submits; returning true consumes the done or go action, and any
        // other action is left to the default handling.
        mPasswordTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    return true;
                }
                return false;
            }
        });
    }

    public void login() {
        // The name is trimmed but the password is not, so "  bob " is sent as "bob" while spaces
        // in a password are kept and count as input.
        String username = mUsernameTextView.getText().toString().trim();
        String password = mPasswordTextView.getText().toString();
        // A blank name or an empty password stops here with a message, before any network call.
        if (StringUtils.isBlank(username) || StringUtils.isEmpty(password)) {
            mActivity.showToast(R.string.msg_login_empty);
            return;
        }
        mActivity.showProgressDialog(mActivity.getString(R.string.msg_logging_in));
        mActivity.getClient().login(mActivity, username, password, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                // The dialog is dismissed first in both outcomes, so it never stays up over the
                // next step.
                mActivity.dismissProgressDialog();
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

    /**
     * Forgot password: the reset starts from the account (phone or e-mail) screen.
     */
    public void reset() {
        // Nothing typed in the form is passed on; the reset screen asks for the account again.
        mActivity.startActivity(new Intent(mActivity, ForgetPasswordEntranceActivity.class));
    }
}

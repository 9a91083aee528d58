/*
 * Screen for changing the password, using current, new and confirmation fields. modifyPassword
 * checks them in order: the current password is not blank, the new password is not blank, then the
 * confirmation equals the new password. Only when all three checks pass does it send the three
 * values through mClient.modifyPassword. Success closes the screen after a toast; failure is
 * routed through handleCommonException before any message is shown.
 */
package com.solvilix.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.common.activity.CommonBaseActivity;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

import org.apache.commons.lang.StringUtils;

public class ModifyPwdActivity extends CommonBaseActivity {

    private EditText mEtCurPassword, mEtNewPassword, mEtNewPasswordAgain;
    private Button mBtnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_pwd);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEtCurPassword = (EditText) findViewById(R.id.et_current_password);
        mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
        mEtNewPasswordAgain = (EditText) findViewById(R.id.et_new_password_again);
        mBtnConfirm = (Button) findViewById(R.id.confirm);

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
    }

    private void modifyPassword() {
        String currPassword = mEtCurPassword.getText().toString();
        String newPassword = mEtNewPassword.getText().toString();
        String newPasswordAgain = mEtNewPasswordAgain.getText().toString();
        // The checks stop at the first failure, so only one prompt is shown per tap.
        if ( StringUtils.isBlank(currPassword) ) {
            showToast("原密码不能为空!");
        } else if ( StringUtils.isBlank(newPassword) ) {
            showToast("新密码不能为空!");
        } else if ( !StringUtils.equals(newPassword, newPasswordAgain) ) {
            showToast("两次密码输入不一致!");
        } else {
            showProgressDialog();
            // Both the new password and its confirmation are sent, even though they were already
            // found equal locally.
            mClient.modifyPassword(this, currPassword, newPassword, newPasswordAgain, new DataResponseHandler() {
                @Override
                public void onSuccess(int status, JsonElement response) {
                    dismissProgressDialog();
                    showToast("修改成功");
                    // The dialog is dismissed before finishing, so it does not outlive the screen
                    // on success.
                    finish();
                }

                @Override
                public void onFailure(ModelResponseException exception, JsonElement errorResponse) {
                    // handleCommonException gets the first chance to deal with the error; a
                    // returned false means it did not, so the raw message is shown.
                    if (!handleCommonException(exception)) showToast(exception.getMessage());
                }
            });
        }
    }

}

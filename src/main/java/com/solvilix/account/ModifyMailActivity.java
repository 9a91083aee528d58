/*
 * Screen for changing the account email address. The confirm button runs modifyMail, which
 * validates both fields locally and only then sends the current password and the new address
 * through mClient.modifyMail. On success the screen closes after a toast. On failure,
 * handleCommonException is tried first, and the exception message is shown only if that returns
 * false.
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

public class ModifyMailActivity extends CommonBaseActivity {

    private EditText mEtNewMail, mEtCurPassword;
    private Button mBtnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_mail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEtNewMail = (EditText) findViewById(R.id.et_new_mail);
        mEtCurPassword = (EditText) findViewById(R.id.et_current_password);
        mBtnConfirm = (Button) findViewById(R.id.confirm);

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyMail();
            }
        });
    }

    private void modifyMail() {
        String newMail = mEtNewMail.getText().toString();
        String currPassword = mEtCurPassword.getText().toString();
        // The password is checked before the email, so if both are blank only the password prompt
        // appears; isBlank also rejects input that is only whitespace.
        if ( StringUtils.isBlank(currPassword) ) {
            showToast("请输入密码!");
        } else if ( StringUtils.isBlank(newMail) ) {
            showToast("请输入新邮箱!");
        } else {
            // The dialog stays up until onSuccess dismisses it after the server replies.
            showProgressDialog();
            mClient.modifyMail(this, currPassword, newMail, new DataResponseHandler() {
                @Override
                public void onSuccess(int status, JsonElement response) {
                    dismissProgressDialog();
                    showToast("修改成功");
                    // Finishing returns to the previous screen once the change is confirmed.
                    finish();
                }

                @Override
                public void onFailure(ModelResponseException exception, JsonElement errorResponse) {
                    if (!handleCommonException(exception)) showToast(exception.getMessage());
                }
            });
        }
    }
}

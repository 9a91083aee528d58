/*
 * Screen for changing the nickname. The field's hint shows the cached user's current nickname. The
 * server replies with an Account, and updateUser applies it to the cached User. UserCache.update
 * then stores the result, so later reads of UserCache see the new name.
 */
package com.solvilix.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.common.activity.CommonBaseActivity;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Account;
import com.solvilix.model.User;

import org.apache.commons.lang.StringUtils;

public class ModifyNickNameAcitivity extends CommonBaseActivity {

    private EditText mEtNickName;
    private Button mBtnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_nick_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cached user is used without a null check, so a user must already be cached before
        // this screen opens.
        User user = UserCache.user(this);

        mEtNickName = (EditText) findViewById(R.id.et_nickname);
        // Setting the hint rather than the text leaves the field empty, so confirming without
        // typing hits the blank check instead of resending the old name.
        mEtNickName.setHint(user.nickname);
        mBtnConfirm = (Button) findViewById(R.id.confirm);

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyNickName();
            }
        });
    }

    private void modifyNickName() {
        String nickName = mEtNickName.getText().toString();
        if ( StringUtils.isBlank(nickName) ) {
            showToast("请输入新昵称!");
        } else {
            showProgressDialog();
            // Passing Account.class tells the handler which model to parse the response body into
            // before onSuccess receives it.
            mClient.modifyNickName(this, nickName, new ModelResponseHandler<Account>(Account.class){
                @Override
                public void onSuccess(int status, Account model) {
                    // If the activity is already closing when the reply arrives, the result is
                    // dropped and the cache is left untouched.
                    if (isFinishing()) return;
                    Context context = ModifyNickNameAcitivity.this;
                    // The cache is read again here rather than reusing the user from onCreate, so
                    // the merge starts from the latest stored copy.
                    User user = UserCache.user(context);
                    UserCache.update(context, model.updateUser(user));
                    dismissProgressDialog();
                    showToast("修改成功");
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

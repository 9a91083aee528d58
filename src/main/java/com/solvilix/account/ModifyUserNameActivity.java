/*
 * Lets the user enter a new username, shows the current one as a hint, and submits it through the
 * shared API client. On success the returned account is merged into the cached user, the cache is
 * rewritten, and the screen closes. On failure the base class's common exception handling runs
 * first, and the server message is shown only if that handling declines the error.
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

/**
 * 修改用户名
 */
public class ModifyUserNameActivity extends CommonBaseActivity{

    private EditText mEtUserName;
    private Button mBtnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        User user = UserCache.user(this);
        mEtUserName = (EditText)findViewById(R.id.et_current_username);
        // The current name is only a hint, and getText() never returns a hint, so it is not sent
        // unless the user types it.
        mEtUserName.setHint(user.username);
        mBtnConfirm = (Button)findViewById(R.id.confirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyUserName();
            }
        });
    }



    private void modifyUserName(){
        String userName = mEtUserName.getText().toString();
        //todo 用户名合法性检验
        if(StringUtils.isBlank(userName)){
            showToast("请输入新的用户名");
            return;
        }
        showProgressDialog();
        mClient.modifyUserName(this,userName, new ModelResponseHandler<Account>(Account.class){

            @Override
            public void onSuccess(int statusCode, Account account) {

                // The response can arrive after the user has left this screen; returning then
                // avoids dialogs, toasts and cache writes on a finishing activity.
                if(isFinishing()){
                    return;
                }
                Context ctx = ModifyUserNameActivity.this;
                User user = UserCache.user(ctx);
                // updateUser receives the cached user and its result replaces it, so the cache
                // write below stores the merged values.
                user = account.updateUser(user);
                UserCache.update(ctx,user);
                dismissProgressDialog();
                showToast("修改成功");
                finish();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorAsJson) {

                if(!handleCommonException(e)){
                    showToast(e.getMessage());
                }
            }
        });

    }
}

package com.solvilix.biz.account.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.account.forgetpassword.presenter.PasswordPresenter;
import com.solvilix.biz.account.forgetpassword.presenter.impl.PasswordPresenterImpl;
import com.solvilix.biz.account.forgetpassword.view.PasswordStepView;
import com.solvilix.biz.account.forgetpassword.view.impl.PasswordStepViewImpl;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

public class ResetPasswordActivity extends SnapshotFeedbackActivity {

    private PasswordPresenter presenter;
    private PasswordStepView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_reset_password);
        Intent intent = getIntent();
        String account = intent.getStringExtra("phone_num");
        String code = intent.getStringExtra("phone_key");
        view = new PasswordStepViewImpl(this, account, code);
        presenter = new PasswordPresenterImpl();
        presenter.attachView(view);
        presenter.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onBackPressed() {
        view.handleBackPressed();
    }

    public static Intent createIntent(Context context, String account, String code) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("phone_num", account);
        intent.putExtra("phone_key", code);
        return intent;
    }
}

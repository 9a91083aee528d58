package com.solvilix.biz.account.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.account.forgetpassword.presenter.VerifyCodePresenter;
import com.solvilix.biz.account.forgetpassword.presenter.impl.VerifyCodePresenterImpl;
import com.solvilix.biz.account.forgetpassword.view.impl.VerifyCodeViewImpl;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

public class TelephoneVerificationActivity extends SnapshotFeedbackActivity {

    private VerifyCodePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_telephone_verification);
        String phoneNum = getIntent().getStringExtra("phone_number");
        VerifyCodeViewImpl view = new VerifyCodeViewImpl(this, phoneNum);
        presenter = new VerifyCodePresenterImpl();
        presenter.attachView(view);
        presenter.init();
        presenter.onCodeInputRequested();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ForgetPasswordEntranceActivity.class));
        finish();
    }

    public static Intent createIntent(Context context, String phoneNum) {
        Intent intent = new Intent(context, TelephoneVerificationActivity.class);
        intent.putExtra("phone_number", phoneNum);
        return intent;
    }
}

package com.solvilix.biz.account.forgetpassword;

import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.account.forgetpassword.presenter.AccountInputPresenter;
import com.solvilix.biz.account.forgetpassword.presenter.impl.AccountInputPresenterImpl;
import com.solvilix.biz.account.forgetpassword.view.impl.AccountInputViewImpl;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

public class ForgetPasswordEntranceActivity extends SnapshotFeedbackActivity {

    private AccountInputPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_forget_password_entrance);
        AccountInputViewImpl view = new AccountInputViewImpl(this);
        presenter = new AccountInputPresenterImpl();
        presenter.attachView(view);
        presenter.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

}

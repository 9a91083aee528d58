/*
 * Reads the has_password flag from the launching intent and builds the presenter with it. It then
 * attaches a view implementation created on this activity and starts the presenter, which drives
 * the verification screen. The presenter is destroyed in onDestroy before the activity's own
 * teardown. createIntent is the way callers set the flag.
 */
package com.solvilix.biz.insurance.authentication.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.insurance.authentication.mobile.presenter.PhoneVerifyPresenter;
import com.solvilix.biz.insurance.authentication.mobile.presenter.impl.PhoneVerifyPresenterImpl;
import com.solvilix.biz.insurance.authentication.mobile.view.impl.PhoneVerifyViewImpl;

public class PhoneVerifyActivity extends BizActivity {
    private PhoneVerifyPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.solvilix.R.layout.biz_activity_phone_verify);
        Intent intent=getIntent();
        boolean hasPassword= false;
        // A missing intent or missing extra leaves hasPassword false.
        if (intent!=null){
            hasPassword= intent.getBooleanExtra("has_password",false);
        }
        presenter=new PhoneVerifyPresenterImpl(hasPassword);
        PhoneVerifyViewImpl phoneView=new PhoneVerifyViewImpl(this);
        // The view must be attached before start() so that the presenter has a view to drive once
        // it begins.
        presenter.attachView(phoneView);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the presenter is released while the activity still
        // exists.
        presenter.destroy();
        super.onDestroy();
    }

    public static Intent createIntent(Context context,boolean hasPassword){
        Intent activity=new Intent(context,PhoneVerifyActivity.class);
        activity.putExtra("has_password",hasPassword);
        return activity;
    }
}

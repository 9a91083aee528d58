/*
 * Hosts the signup screen and hands the signup work to a ReaderSignupActivityHelper, built with an
 * init handler and a user handler. The user handler's onUserLoaded is overridden to call the init
 * handler's init(), so once a user is loaded, initialization follows.
 */
package com.solvilix.common.activity;

import android.os.Bundle;
import android.view.View;

import com.solvilix.account.SignupActivityHelper;
import com.solvilix.common.handler.ReaderInitHandler;
import com.solvilix.common.handler.ReaderUserHandler;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.activity.ReaderActivity;
import com.solvilix.reader.helper.ReaderSignupActivityHelper;

public class SignupActivity extends ReaderActivity{

    private ReaderInitHandler mInitHandler;
    private ReaderUserHandler mUserHandler;
    private SignupActivityHelper<ReaderClient> mHelper;

    public static final int REQUEST_CODE_SIGNUP = 0x21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mInitHandler = new ReaderInitHandler(this);
        mUserHandler = new ReaderUserHandler(this){
            @Override
            protected void onUserLoaded() {
                mInitHandler.init();
            }
        };

        mHelper = new ReaderSignupActivityHelper<ReaderClient>(this, mInitHandler, mUserHandler);
        // The helper needs the activity's saved state before signup can be called.
        mHelper.onCreate(savedInstanceState);
    }

    /**
     * Its single View parameter matches the signature a layout onClick attribute needs; it only
     * passes the call on to the helper.
     */
    public void signup(View v) {
        mHelper.signup();
    }

}

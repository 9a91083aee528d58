/*
 * Login screen built on the third-party login base. Account login and reset go to
 * ReaderLoginActivityHelper, and the Weibo and Weixin buttons use the base class flows. When the
 * user handler reports a loaded user, the init handler's init runs, so initialization follows user
 * loading. A successful sign-up also ends this screen with RESULT_OK.
 */
package com.solvilix.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvilix.account.LoginActivityHelper;
import com.solvilix.common.handler.ReaderInitHandler;
import com.solvilix.common.handler.ReaderUserHandler;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.helper.ReaderLoginActivityHelper;

public class LoginActivity extends ReaderThirdPartLoginActivity {

    /**
     * Differs from REQUEST_CODE_THIRD_PART_LOGIN (33), so the two results can be told apart.
     */
    public static final int REQUEST_CODE_SIGNUP = 22;

    private LoginActivityHelper<ReaderClient> mHelper;

    private ReaderInitHandler mInitHandler;

    private ReaderUserHandler mUserHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These checks depend on super.onCreate having created the Weixin API and the Weibo
        // helper; before that both return false.
        boolean isWXInstalled = isWXAppInstalled();
        boolean isWBInstalled = isWBAppInstalled();

        if (!isWXInstalled) {
            findViewById(R.id.account_weixin).setVisibility(View.GONE);
        }

        if (!isWBInstalled) {
            findViewById(R.id.account_weibo).setVisibility(View.GONE);
        }

        // The divider sits between the login options, so it is hidden only when both third-party
        // buttons are gone.
        if (!isWXInstalled && !isWBInstalled) {
            findViewById(R.id.divider).setVisibility(View.GONE);
        }

        mInitHandler = new ReaderInitHandler(this);

        mUserHandler = new ReaderUserHandler(this) {
            @Override
            protected void onUserLoaded() {
                mInitHandler.init();
            }
        };

        mHelper = new ReaderLoginActivityHelper<ReaderClient>(this, mInitHandler, mUserHandler);

        mHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a third-party login result, goes to the base class.
        if (requestCode == REQUEST_CODE_SIGNUP && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void signup(View v) {
        startActivityForResult(new Intent(this, SignupActivity.class), REQUEST_CODE_SIGNUP);
    }

    public void reset(View v) {
        mHelper.reset();
    }

    public void login(View v) {
        mHelper.login();
    }

    public void weibo(View v) {
        loginWithWeibo();
    }

    public void weixin(View v) {
        loginWithWeixin();
    }
}

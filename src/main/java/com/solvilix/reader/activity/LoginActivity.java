/*
 * Login screen that hides unavailable third-party login buttons and builds a login presenter
 * around an AccountManager and a LoginAuthListener. Reset and login button clicks go to the
 * presenter. The Weibo and Weixin buttons start the login flows inherited from
 * ReaderThirdPartLoginActivity, and sign-up opens SignupActivity for a result.
 */
package com.solvilix.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.solvilix.presenter.LoginPresenter;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderApiService;
import com.solvilix.reader.account.AccountManager;
import com.solvilix.reader.account.AuthCallback;
import com.solvilix.reader.presenter.LoginPresenterImpl;

public class LoginActivity extends ReaderThirdPartLoginActivity {

	public static final int SIGNUP_REQUEST_CODE = 22;

	private LoginPresenter<ReaderApiService> loginPresenter;

	AccountManager accountManager;

	private AuthCallback authListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		boolean weixinAvailable = isWeixinAvailable();
		boolean weiboAvailable = isSnsLoginAvailable();
		if (!weixinAvailable) {
			findViewById(R.id.account_weixin).setVisibility(View.GONE);
		}
		if (!weiboAvailable) {
			findViewById(R.id.account_weibo).setVisibility(View.GONE);
		}
		// The divider separates the third-party buttons from the rest, so it is hidden only when
		// both buttons are gone.
		if (!weixinAvailable && !weiboAvailable) {
			findViewById(R.id.divider).setVisibility(View.GONE);
		}

		// 内部使用
		accountManager = new AccountManager(this);
		authListener = new LoginAuthListener(this, this);
		// The presenter is built only after the account manager and listener exist, because all
		// three are passed to it here.
		loginPresenter = new LoginPresenterImpl<>(this, accountManager, authListener);
		// Passes the saved state so the presenter can restore itself after recreation; reset and
		// login assume init has already run.
		loginPresenter.init(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful sign-up also counts as logged in, so this screen returns RESULT_OK to its
		// caller. Every other result goes to the parent, which handles third-party login results.
		if (requestCode == SIGNUP_REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// onClick------------------------------------------------------------------------------------------
	public void signup(View view) {
		// The request code lets onActivityResult tell this result apart from the parent's
		// third-party login code (33).
		startActivityForResult(new Intent(this, SignupActivity.class), SIGNUP_REQUEST_CODE);
	}

	public void reset(View view) {
		loginPresenter.reset();
	}

	public void login(View view) {
		loginPresenter.login();
	}

	public void weibo(View view) {
		startSnsLogin();
	}

	public void weixin(View view) {
		startWeixinLogin();
	}
}

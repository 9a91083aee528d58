/*
 * Sign-up screen that shows an up button and builds a sign-up presenter around an AccountManager
 * and a SignupAuthListener. It restores the presenter from the saved state and passes the sign-up
 * button click to it.
 */
package com.solvilix.reader.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.solvilix.presenter.SignupPresenter;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderApiService;
import com.solvilix.reader.account.AccountManager;
import com.solvilix.reader.account.AuthCallback;
import com.solvilix.reader.presenter.SignupPresenterImpl;

public class SignupActivity extends ReaderBaseActivity {

	private SignupPresenter<ReaderApiService> signupPresenter;

	AccountManager accountManager;

	private AuthCallback authListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// 内部使用
		accountManager = new AccountManager(this);
		authListener = new SignupAuthListener(this, this);
		// The presenter receives the account manager and listener, so both are built first.
		signupPresenter = new SignupPresenterImpl<>(this, accountManager, authListener);
		// Runs after the presenter is built; signup assumes init has already run.
		signupPresenter.init(savedInstanceState);
	}

	/**
	 * Public with a View parameter so the layout can bind it as a click handler.
	 */
	public void signup(View view) {
		signupPresenter.signup();
	}
}

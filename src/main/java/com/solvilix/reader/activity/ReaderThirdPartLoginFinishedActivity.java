/*
 * Screen with no layout of its own that creates an AccountManager and then starts a
 * LoginFinishedHandler, passing itself to it.
 */
package com.solvilix.reader.activity;

import android.os.Bundle;

import com.solvilix.reader.account.AccountManager;

public class ReaderThirdPartLoginFinishedActivity extends ReaderBaseActivity {

	AccountManager accountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountManager = new AccountManager(this);
		new LoginFinishedHandler(this, this).start();
	}

}

/*
 * Builds the forum home screen from a view object and a presenter. onCreate wraps the window's
 * decor view in ForumHomeViewImpl, passes it and this activity to HomePresenterImpl, and starts
 * the presenter. The activity also acts as the presenter's ErrorHandler: it shows messages as
 * toasts and passes response errors to the base class.
 */
package com.solvilix.biz.forum.activity;

import android.os.Bundle;
import android.view.View;

import com.solvilix.R;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.forum.presenter.impl.HomePresenterImpl;
import com.solvilix.biz.forum.view.ErrorHandler;
import com.solvilix.biz.forum.view.impl.ForumHomeViewImpl;

public class ForumHomeActivity extends SnapshotFeedbackActivity implements ErrorHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_activity_forum_home);
		View view = getWindow().getDecorView();
		ForumHomeViewImpl homeView = new ForumHomeViewImpl(view);
		HomePresenterImpl homePresenter = new HomePresenterImpl(homeView, this);
		homePresenter.start();
	}

	@Override
	public void showMessage(String msg) {
		toast(msg);
	}

	@Override
	public boolean handleError(RespException ex) {
		// Returns whether the base activity handled the error.
		return handleException(ex);
	}
}

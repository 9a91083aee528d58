/*
 * Shared base for the reader's activities: it ties each screen to ReaderClient, runs the Umeng
 * update check on creation, and turns request failures into navigation. Request callbacks in
 * subclasses pass a ModelResponseException to handleCommonException. That method hides the
 * progress dialog and, for the status codes it recognises, replaces the current screen with a
 * network-failure or server-failure screen. Logout, login requests and the home callback each
 * start another activity and then finish this one, while goHome alone leaves the caller running.
 */
package com.solvilix.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.common.activity.NetworkFailureActivity;
import com.solvilix.common.activity.ServerFailureActivity;
import com.solvilix.common.activity.WelcomeActivity;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.util.LogUtils;
import com.umeng.update.UmengUpdateAgent;

@SuppressLint("NewApi")
public class BaseActivity extends SolvilixActivity<ReaderClient> {

	/**
	 * Class.toString gives "class " plus the runtime class name, so log lines name the concrete
	 * subclass, not BaseActivity.
	 */
	protected final String TAG = this.getClass().toString();
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		d("onCreate");
		// Runs on every onCreate, including when the system recreates the activity.
		checkUpdate();
	}
	
	@Override
	protected void checkUpdate() {
		UmengUpdateAgent.update(this);
	}
	
	@Override
    protected void onDestroy() {
	    d("onDestroy");
	    // The dialog is dismissed before its reference is dropped. The client is then asked to
	    // cancel requests made for this activity, so their handlers do not act on a destroyed
	    // screen.
	    dismissProgressDialog();
	    mProgressDialog = null;
	    this.mClient.cancelRequest(this, true);
	    super.onDestroy();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(int res) {
		Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * On success, home is opened with action "logout" and this screen finishes. On failure only
	 * the common handler runs, so an unrecognised error leaves the user where they are.
	 */
	public void logout() {
		mClient.logout(this, new DataResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JsonElement response) {
				goHome("logout");
				finish();
			}

			@Override
			public void onFailure(ModelResponseException exp, JsonElement response) {
				handleCommonException(exp);
			}

		});
	}
	
	public void logoutDialog() {
		// Only the positive button calls logout. The negative button has no listener and simply
		// closes the dialog.
		new AlertDialog.Builder(this)
			.setMessage(R.string.msg_logout)
			.setTitle(R.string.logout)
			.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logout();
					
				}
			})
			.setNegativeButton(getString(R.string.cancel), null)
			.show();
	}
	
	/**
	 * Returns true when the code was recognised and the app has navigated away, and false when the
	 * caller still owns the error. Every branch dismisses the progress dialog.
	 */
	public boolean handleCommonException(ModelResponseException exp) {
		boolean result = true;
		if(exp.getStatusCode() == 404) {
			dismissProgressDialog();
			serverFailure();
		} else if(exp.getStatusCode() == 16711680) { // network error
			dismissProgressDialog();
			networkFailure();
		} else if(exp.getStatusCode() == 983040) {
			dismissProgressDialog();
			networkFailure();
		} else {
			dismissProgressDialog();
			// Any other code is only printed, and the user stays on the current screen.
			exp.printStackTrace();
			result = false;
		}
		return result;
	}

	public void networkFailure() {
		Intent intent = new Intent(this, NetworkFailureActivity.class);
		startActivity(intent);
		// Finishing after the launch means Back from the failure screen does not return to the
		// screen that failed.
		finish();
	}

	public void serverFailure() {
		Intent intent = new Intent(this, ServerFailureActivity.class);
		startActivity(intent);
		finish();
	}

	public void goHome() {
		if (!(this instanceof HomeActivity)) {
			Intent intent = new Intent(this, HomeActivity.class);
			// If a HomeActivity is already in the task, CLEAR_TOP finishes the activities above it
			// and brings it forward instead of stacking a new one. When called from HomeActivity
			// itself, nothing happens.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	public void goHome(String action) {
		if (!(this instanceof HomeActivity)) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The action tells HomeActivity why it was opened; this code passes "logout" and
			// "refresh".
			intent.setAction(action);
			startActivity(intent);
		}
	}
	
	protected View buildRightImageButton(int imageRes, View.OnClickListener cl) {
		ImageView img = new ImageView(this);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		lp.topMargin = 0;
		lp.bottomMargin = 0;
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		img.setLayoutParams(lp);
		// setPadding takes pixels, so the 12-pixel inset is not scaled for screen density.
		img.setPadding(12, 12, 12, 12);
		img.setImageResource(imageRes);
		img.setBackgroundResource(R.drawable.bg_action_plan);
		img.setOnClickListener(cl);
		return img;
	}
	
	protected View buildRightButton(int res, View.OnClickListener cl) {
		// The inflated root is returned rather than the Button, so callers place the whole header
		// layout.
		View v = LayoutInflater.from(this).inflate(R.layout.header_btn_right, null);
		Button btn = (Button) v.findViewById(R.id.btn_right);
		btn.setText(res);
		btn.setOnClickListener(cl);
		return v;
	}

	protected void d(String msg) {
		LogUtils.LOGD(TAG, msg);
	}
	
	protected void d(String msg, Throwable t) {
		LogUtils.LOGD(TAG, msg, t);
	}

	@Override
	public ReaderClient getClient() {
		return ReaderClient.getInstance();
	}

	@Override
	public void onLogout() {
		this.logout();
	}

	@Override
	public void onRequestLogin() {
		// The login screen replaces this one, so Back does not return to a screen that needs a
		// session.
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void home(String action) {
		// goHome runs before finish so the home launch is issued while this activity is still
		// alive.
		goHome(action);
		finish();
	}
	
	
	
}

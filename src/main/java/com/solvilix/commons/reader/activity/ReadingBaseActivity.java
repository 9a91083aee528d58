/*
 * Base screen for the reading module. It binds BaseActivity to the shared ReadingClient and gives
 * that client the application's cookie store on creation. It answers login, home and failure
 * events by opening the matching screen and closing itself.
 */
package com.solvilix.commons.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvilix.app.BaseActivity;
import com.solvilix.app.BaseApplication;
import com.solvilix.common.activity.NetworkFailureActivity;
import com.solvilix.common.activity.WelcomeActivity;
import com.solvilix.common.activity.ServerFailureActivity;

/**
 * 阅读模块基类，将类进阅读模块化
 */
public class ReadingBaseActivity extends BaseActivity<ReadingClient> {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BaseApplication app = (BaseApplication) getApplication();
    //重用应用的cookie
    if (app.getCookieStore() != null) {
      // The cookie store is copied only when the application has one, so reading requests go out
      // with the same cookies as the rest of the app.
      mClient.setCookieStore(app.getCookieStore());
    }
  }

  @Override
  public ReadingClient getClient() {
    return ReadingClient.getInstance();
  }

  @Override
  public void onLogout() {
  }

  @Override
  public void onRequestLogin() {
    startActivity(new Intent(this, WelcomeActivity.class));
    finish();
  }

  @Override
  public void home(String action) {
    finish();
  }

  @Override
  public void networkFailure() {
    startActivity(new Intent(this, NetworkFailureActivity.class));
    finish();
  }

  @Override
  public void serverFailure() {
    startActivity(new Intent(this, ServerFailureActivity.class));
    finish();
  }

}

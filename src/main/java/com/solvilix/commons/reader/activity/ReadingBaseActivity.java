package com.solvilix.commons.reader.activity;

import android.os.Bundle;

import com.solvilix.app.BaseActivity;
import com.solvilix.app.BaseApplication;

/**
 * 阅读模块基类，将类进阅读模块化
 */
public class ReadingBaseActivity extends BaseActivity<ReadingClient> {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Copy the application's cookie store onto the reading client so both send the same cookies;
    // skipped when the app has none.
    BaseApplication app = (BaseApplication) getApplication();
    //重用应用的cookie
    if (app.getCookieStore() != null) {
      mClient.setCookieStore(app.getCookieStore());
    }
  }

  @Override
  public ReadingClient getClient() {
    return ReadingClient.getInstance();
  }

}

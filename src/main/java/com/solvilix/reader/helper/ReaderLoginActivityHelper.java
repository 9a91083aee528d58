/*
 * Extends the base login helper so the username and password fields swap hints on focus changes.
 * onCreate runs the base setup and then registers this helper as the focus listener on both
 * fields. onFocusChange then blanks the hint of the field whose id matched and puts the fixed hint
 * back on the other field.
 */
package com.solvilix.reader.helper;

import android.os.Bundle;
import android.view.View;

import com.solvilix.account.InitHandler;
import com.solvilix.account.LoginActivityHelper;
import com.solvilix.account.UserHandler;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;
import com.solvilix.reader.R;

public class ReaderLoginActivityHelper<T extends APIClient>
    extends LoginActivityHelper<T>
    implements View.OnFocusChangeListener{

  public ReaderLoginActivityHelper(SolvilixActivity<T> activity, InitHandler<T> initHandler,
      UserHandler<T> userHandler) {
    super(activity, initHandler, userHandler);
  }

  /**
   * Builds the helper with no init or user handler, passing null for both to the base helper.
   */
  public ReaderLoginActivityHelper(SolvilixActivity<T> activity) {
    super(activity, null, null);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    // Runs the base setup before the listeners below are attached, because they use the inherited
    // text view fields.
    super.onCreate(savedInstanceState);

    mUsernameTextView.setOnFocusChangeListener(this);
    mPasswordTextView.setOnFocusChangeListener(this);

  }

  /**
   * hasFocus is not read, so gaining and losing focus on a field take the same branch by view id.
   * Losing focus on the username field therefore also leaves its hint blank.
   */
  @Override public void onFocusChange(View v, boolean hasFocus) {
    if (R.id.tv_username == v.getId()) {
      // username
      mUsernameTextView.setHint("");
      mPasswordTextView.setHint("\u5bc6 \u7801");
    } else if (R.id.tv_password == v.getId()) {
      // password
      mPasswordTextView.setHint("");
      mUsernameTextView.setHint("\u7528\u6237\u540d");
    }
  }
}

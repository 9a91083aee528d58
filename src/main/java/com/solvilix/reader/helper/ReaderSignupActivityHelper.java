/*
 * Extends the base signup helper with the same focus-driven hints as the login screen, over four
 * fields: username, email, password and repeated password. onCreate runs the base setup and then
 * registers this helper as the focus listener on all four fields. onFocusChange matches the view
 * id, blanks that field's hint and resets the other three to fixed texts. After each matched
 * change, only that field shows no hint.
 */
package com.solvilix.reader.helper;

import android.os.Bundle;
import android.view.View;

import com.solvilix.account.InitHandler;
import com.solvilix.account.SignupActivityHelper;
import com.solvilix.account.UserHandler;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;
import com.solvilix.reader.R;

public class ReaderSignupActivityHelper<T extends APIClient>
    extends SignupActivityHelper<T>
    implements View.OnFocusChangeListener {

  public ReaderSignupActivityHelper(SolvilixActivity<T> activity, InitHandler<T> initHandler,
      UserHandler<T> userHandler) {
    super(activity, initHandler, userHandler);
  }

  /**
   * Builds the helper with no init or user handler, passing null for both.
   */
  public ReaderSignupActivityHelper(SolvilixActivity<T> activity) {
    super(activity, null, null);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    // The base setup must come first, because the four inherited text view fields are used right
    // after it.
    super.onCreate(savedInstanceState);

    mUsernameTextView.setOnFocusChangeListener(this);
    mEmailTextView.setOnFocusChangeListener(this);
    mPasswordTextView.setOnFocusChangeListener(this);
    mPassword2TextView.setOnFocusChangeListener(this);
  }

  /**
   * hasFocus is not read, so gaining and losing focus both rewrite all four hints by the id of the
   * view passed in. A view with any other id changes nothing.
   */
  @Override public void onFocusChange(View v, boolean hasFocus) {

    if (R.id.tv_username == v.getId()) {
      // username
      mUsernameTextView.setHint("");
      mEmailTextView.setHint("Email");
      mPasswordTextView.setHint("\u5bc6 \u7801");
      mPassword2TextView.setHint("\u786e\u8ba4\u5bc6\u7801");

    } else if (R.id.tv_email == v.getId()) {
      // email
      mUsernameTextView.setHint("\u7528\u6237\u540d");
      mEmailTextView.setHint("");
      mPasswordTextView.setHint("\u5bc6 \u7801");
      mPassword2TextView.setHint("\u786e\u8ba4\u5bc6\u7801");

    } else if (R.id.tv_password == v.getId()) {
      // password
      mUsernameTextView.setHint("\u7528\u6237\u540d");
      mEmailTextView.setHint("Email");
      mPasswordTextView.setHint("");
      mPassword2TextView.setHint("\u786e\u8ba4\u5bc6\u7801");

    } else if (R.id.tv_password_repeat == v.getId()) {
      // password repeat
      mUsernameTextView.setHint("\u7528\u6237\u540d");
      mEmailTextView.setHint("Email");
      mPasswordTextView.setHint("\u5bc6 \u7801");
      mPassword2TextView.setHint("");
    }
  }
}

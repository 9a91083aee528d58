/*
 * Concrete payment screen. The base class drives the payment, and on success renderSuccess fetches
 * the user account and returns its balance to the caller. Callers build the launch Intent with
 * createIntent, which puts the amount under VALUE_EXTRA_KEY. Back and the home button both return
 * RESULT_CANCELED.
 */
package com.solvilix.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.UserAccount;

/**
 * 充值页面
 *
 */
public class PaymentActivity extends BasePaymentActivity {

  public static final String RESULT_EXTRA_DATA = "extra_data";
  public static final int REQUEST_CODE_PAYMENT = 101;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_activity_payment);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public void renderSuccess() {
    // The result is set and the screen closed only when a non-null account arrives. Otherwise the
    // screen stays open.
    mClient.userAccount(this, new ModelResponseHandler<UserAccount>(UserAccount.class) {
      @Override
      public void onSuccess(int statusCode, UserAccount account) {
        if (account != null) {
          // The balance goes out as a long under RESULT_EXTRA_DATA, together with RESULT_OK.
          long extraData =  account.balance;
          Intent intent = new Intent();
          intent.putExtra(RESULT_EXTRA_DATA, extraData);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    });
  }

  /**
   * 创建充值页面 Intent
   */
  public static Intent createIntent(Context context, int value) {
    Intent i = new Intent(context, PaymentActivity.class);
    i.putExtra(PaymentActivity.VALUE_EXTRA_KEY, value);
    return i;
  }

  /**
   * Uses startActivity, so no result is delivered. A caller that wants the balance must launch
   * createIntent's Intent with startActivityForResult.
   */
  public static void start(Context context, int value) {
    context.startActivity(createIntent(context, value));
  }

  @Override
  public void onBackPressed() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      setResult(Activity.RESULT_CANCELED);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}

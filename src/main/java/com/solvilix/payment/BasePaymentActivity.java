/*
 * Runs a payment flow that subclasses complete by implementing renderSuccess. onCreate checks
 * through MobileSecurePayHelper whether the payment component is present, offering to install it
 * if not, and then calls charge. charge gets the order fields from the server, joins them into
 * payInfo and passes that to MobileSecurePayer together with mHandler. The payer's result reaches
 * mHandler as message 1. If the user accepted an install, onResume retries the payment with the
 * stored payInfo.
 */
package com.solvilix.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.alipay.MobileSecurePayHelper;
import com.solvilix.alipay.MobileSecurePayer;
import com.solvilix.alipay.ResultChecker;
import com.solvilix.common.activity.CommonBaseActivity;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BasePaymentActivity extends CommonBaseActivity {

  /**
   * Intent extra holding the amount as an int. PaymentActivity.createIntent writes it and getValue
   * reads it.
   */
  public static final String VALUE_EXTRA_KEY =
      "com.solvilix.activity.PaymentActivity#Value";

  /**
   * Order string built by charge. It is null until the server answers, so onResume can pay only
   * after charge has succeeded.
   */
  private String payInfo;
  /**
   * Set when the user accepts the install dialog. The next onResume consumes it, so the
   * post-install check runs once per accepted install.
   */
  private boolean installApk;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this, new MobileSecurePayHelper.ApkCallback() {
      @Override
      public void onUpdate() {
        showProgressDialog(getString(R.string.msp_download_update));
      }

      @Override
      public void onCheckUpdate() {
        showProgressDialog(getString(R.string.msp_check_update));
      }

      @Override
      public void onApkReady(final MobileSecurePayHelper helper) {
        dismissProgressDialog();
        final MobileSecurePayHelper apkHelper = helper;
        AlertDialog alertDialog = new AlertDialog.Builder(BasePaymentActivity.this).
            setMessage(R.string.msp_confirm_install).
            setTitle(R.string.msp_confirm_install_hint).
            setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                apkHelper.installApk();
                installApk = true;
              }
            }).
            setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                showResultDialog(getString(R.string.msp_not_install));
              }
            }).create();
        if (!isFinishing()) {
          alertDialog.show();
        }
      }
    });
    installApk = false;
    mspHelper.detectMsp();
    showProgressDialog();
    // charge is called straight after detectMsp and does not wait for any ApkCallback, so the
    // order request does not depend on the install outcome.
    charge();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (installApk) {
      installApk = false;
      // After an install the component is checked again. If it exists and payInfo is set, payment
      // is retried with the same order string. If it is still missing, the not-installed dialog
      // closes the activity.
      if (MobileSecurePayHelper.isMspExist(this)) {
        if (payInfo != null) {
          MobileSecurePayer msp = new MobileSecurePayer();
          msp.pay(payInfo, mHandler, 1, this);
        }
      } else {
        showResultDialog(getString(R.string.msp_not_install));
      }
    }
  }

  private void charge() {
    payInfo = null;
    mClient.chargeAlipay(this, getValue(), new DataResponseHandler() {
      @Override
      public void onSuccess(int statusCode, JsonElement response) {
        // Reads every field with getAsString, so the response must be a flat JSON object of
        // primitive values.
        Set<Map.Entry<String, JsonElement>> set = response.getAsJsonObject().entrySet();
        StringBuilder builder = new StringBuilder();
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> e : set) {
          map.put(e.getKey(), e.getValue().getAsString());
        }
        // Keys are sorted to give a fixed order. Only the sign value is URL-encoded as UTF-8, and
        // every value is wrapped in double quotes. Example: {"b":"2","a":"1","sign":"x y"} becomes
        // a="1"&b="2"&sign="x+y".
        String[] sortedKeys = new String[map.keySet().size()];
        sortedKeys = map.keySet().toArray(sortedKeys);
        Arrays.sort(sortedKeys);
        for (String key : sortedKeys) {
          try {
            String value = map.get(key);
            if (key.equals("sign")) {
              value = URLEncoder.encode(map.get(key), "utf-8");
            }
            builder.append(key).append("=\"").append(value).append("\"&");
          } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
          }
        }
        // Drops the trailing "&" left by the last pair. This relies on at least one field having
        // been appended.
        payInfo = builder.substring(0, builder.length() - 1);
        d(payInfo);
        MobileSecurePayer msp = new MobileSecurePayer();
        boolean bRet = msp.pay(payInfo, mHandler, 1, BasePaymentActivity.this);
        d("pay result:" + bRet);
      }

      @Override
      public void onFailure(ModelResponseException error, JsonElement response) {
        if (!handleCommonException(error)) {
          showToast(error.getMessage());
        }
      }
    });
  }

  /**
   * the handler use to receive the pay result.
   * this handle receive the result of pay sdk.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      String strRet = "";
      try {
        strRet = (String) msg.obj;
        d(strRet);
        switch (msg.what) {
          // The code 1 matches the value passed to msp.pay. ResultChecker extracts the status;
          // only "9000" leads to renderSuccess, and any other status is shown in the failure
          // dialog. If parsing throws, the raw result text is shown instead.
          case 1: {
            try {
              ResultChecker resultChecker = new ResultChecker(strRet);
              String tradeStatus = resultChecker.getResultStatus();

              // 根据返回状态码判断支付是否成功
              if (tradeStatus.equals("9000")) {
                dismissProgressDialog();
                renderSuccess();
              } else {
                dismissProgressDialog();
                showResultDialog(getString(R.string.msp_pay_fail, tradeStatus));
              }
            } catch (Exception e) {
              e.printStackTrace();
              showResultDialog(strRet);
            }
          }
          break;
          default:
            dismissProgressDialog();
            break;
        }
        super.handleMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * The amount is stored as an int and widened to float here. With no extra present it is 0.
   */
  private float getValue() {
    return getIntent().getIntExtra(VALUE_EXTRA_KEY, 0);
  }

  /**
   * Both the OK button and the back key finish the activity, so every result dialog ends the
   * payment screen. onKey returns false, so the back key is not consumed.
   */
  private void showResultDialog(String strText) {
    AlertDialog.Builder tDialog = new AlertDialog.Builder(this);
    tDialog.setTitle(R.string.msp_hint);
    tDialog.setMessage(strText);
    tDialog
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              finish();
            }
            return false;
          }
        });
    tDialog.show();
  }

  public abstract void renderSuccess();
}

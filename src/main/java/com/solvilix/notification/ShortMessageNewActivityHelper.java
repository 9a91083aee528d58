/*
 * Backs a compose-short-message screen. onCreate binds three EditText fields and may pre-fill the
 * recipient. publish then validates the fields and sends them through mClient.sendShortMessage,
 * closing the screen on success. publish must run after onCreate, since it reads the fields
 * onCreate assigns.
 */
package com.solvilix.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.app.BaseActivity;
import com.solvilix.app.BaseActivityHelper;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

/**
 * 写短信
 *
 * */
public class ShortMessageNewActivityHelper<T extends APIClient> extends BaseActivityHelper<T> {
  private EditText mRecipient;
  private EditText mSubject;
  private EditText mContent;

  private String defaultRecipient = null;

  public ShortMessageNewActivityHelper(BaseActivity<T> activity) {
    super(activity);
  }

  public ShortMessageNewActivityHelper(BaseActivity<T> activity, String receiver) {
    super(activity);
    this.defaultRecipient = receiver;
  }

  @Override
  public void onCreate(Bundle inBundle) {
    mRecipient = (EditText) findViewById(R.id.recipient);
    mSubject = (EditText) findViewById(R.id.subject);
    mContent = (EditText) findViewById(R.id.content);
    // A non-blank preset recipient is written trimmed into the field and the field is hidden, so
    // the user cannot change it. publish still reads it from the field.
    if (defaultRecipient != null && defaultRecipient.trim().length() > 0) {
      mRecipient.setText(defaultRecipient.trim());
      mRecipient.setVisibility(View.GONE);
    }
  }

  public void publish() {
    String content = mContent.getText().toString();
    String recipient = mRecipient.getText().toString();
    String subject = mSubject.getText().toString();
    // Checks recipient, subject and content in that order and reports only the first empty one;
    // whitespace-only text counts as empty. The values sent are the untrimmed texts.
    if (recipient == null || recipient.trim().length() <= 0) {
      showToast(R.string.sms_recipient_empty);
    }
    else if (subject == null || subject.trim().length() <= 0) {
      showToast(R.string.sms_subject_empty);
    }
    else if (content == null || content.trim().length() <= 0) {
      showToast(R.string.sms_content_empty);
    }
    else {
      showProgressDialog();
      mClient.sendShortMessage(c, recipient, subject, content, new DataResponseHandler() {
        @Override
        public void onSuccess(int statusCode, JsonElement response) {
          dismissProgressDialog();
          showToast(R.string.sms_send_success);
          finish();
        }

        @Override
        public void onFailure(ModelResponseException error, JsonElement response) {
          // handleCommonException gets the first chance at the error. Only when it returns false
          // is the progress dialog dismissed here and a toast shown.
          if (!handleCommonException(error)) {
            dismissProgressDialog();
            if (error.getStatusCode() == 1) { // 自定义的错误提示
              showToast(error.getMessage());
            }
            else {
              showToast(R.string.sms_send_fail);
            }
          }
        }
      });
    }
  }
}

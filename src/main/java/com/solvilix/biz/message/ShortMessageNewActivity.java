/*
 * Composes and sends a new short message from three text fields. An optional username extra, set
 * by the two-argument createIntent, fills and hides the recipient field. The send menu item runs
 * sendMessage, which checks recipient, subject and content in that order and stops with a toast at
 * the first blank one. Otherwise it calls ShortMessageService on an IO thread and handles the
 * reply on the main thread until the activity is destroyed, returning RESULT_OK and finishing on
 * success. Every touch also passes through dismissKeyboardOnOutsideTouch before normal dispatch.
 */
package com.solvilix.biz.message;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.api.service.ShortMessageService;

import org.apache.commons.lang.StringUtils;

public class ShortMessageNewActivity extends BizActivity {

    private EditText recipientInput;
    private EditText subjectInput;
    private EditText contentInput;

    public static Intent createIntent(Context context, String username) {
        Intent intent = new Intent(context, ShortMessageNewActivity.class);
        intent.putExtra("username", username);
        return intent;
    }

    /**
     * Leaves out the username extra, so the recipient field stays visible.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ShortMessageNewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_short_message_new);
        recipientInput = (EditText) findViewById(R.id.recipient);
        subjectInput = (EditText) findViewById(R.id.subject);
        contentInput = (EditText) findViewById(R.id.content);
        String recipient = getIntent().getStringExtra("username");
        // Trimmed and hidden only when the extra holds non-whitespace text; a blank or missing
        // extra leaves the field visible and empty.
        if (StringUtils.isNotBlank(recipient)) {
            recipientInput.setText(recipient.trim());
            recipientInput.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before super so the check sees every touch, even ones a child view consumes.
        dismissKeyboardOnOutsideTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.biz_actionbar_new_short_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.new_short_message) {
            sendMessage();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void sendMessage() {
        // Values are sent as typed, without trimming; isBlank only rejects empty or
        // whitespace-only text.
        final String content = contentInput.getText().toString();
        final String recipient = recipientInput.getText().toString();
        final String subject = subjectInput.getText().toString();
        if (StringUtils.isBlank(recipient)) {
            showToast(R.string.biz_text_sms_recipient_empty);
        } else if (StringUtils.isBlank(subject)) {
            showToast(R.string.biz_text_sms_subject_empty);
        } else if (StringUtils.isBlank(content)) {
            showToast(R.string.biz_text_sms_content_empty);
        } else {
            showProgressDialog();
            ShortMessageService.getInstance(this)
                    .sendShortMessage(recipient, subject, content)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<JsonElement>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new SBRespHandler<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            onSendSuccess(data);
                        }

                        public void onSendSuccess(JsonElement data) {
                            ShortMessageNewActivity.this.dismissProgressDialog();
                            ShortMessageNewActivity.this.showToast(R.string.biz_text_send_success);
                            ShortMessageNewActivity.this.setResult(Activity.RESULT_OK);
                            ShortMessageNewActivity.this.finish();
                        }

                        @Override
                        public void onFailure(RespException err) {
                            // Errors go to handleCommonException first; only when it returns false
                            // is the error message shown as a toast.
                            if (!ShortMessageNewActivity.this.handleCommonException(err)) {
                                ShortMessageNewActivity.this.showToast(err.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 当点击文本输入框之外的区域时，让键盘消失掉
     *
     * @param event motion event
     */
    protected void dismissKeyboardOnOutsideTouch(MotionEvent event) {
        View view = getCurrentFocus();
        if (view != null && view instanceof EditText) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Converts the raw screen point into the focused view's parent coordinates. For a view
            // at left 40 whose screen x is 100, a touch at raw x 150 gives 150 + 40 - 100 = 90,
            // which is then compared with left and right.
            float x = event.getRawX() + view.getLeft() - location[0];
            float y = event.getRawY() + view.getTop() - location[1];
            // Only a finger lift outside the view hides the keyboard; the right edge counts as
            // outside, while the bottom edge counts as inside.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The token comes from the window's current focus, which is the same view
                // Activity.getCurrentFocus returned above.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}

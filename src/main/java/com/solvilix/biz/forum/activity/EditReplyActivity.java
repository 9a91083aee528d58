/*
 * Lets the user change the text of an existing forum reply and send the edit to the server.
 * createIntent puts the post id and the current text into the intent, and onCreate reads them back
 * to prefill the input. The publish action sends the trimmed text through ForumService. On success
 * it returns the text and post id to the caller with result code 1 and closes the screen. Every
 * touch first passes through a check that hides the soft keyboard when a touch is released outside
 * the focused text field.
 */
package com.solvilix.biz.forum.activity;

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
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.ForumService;

import com.trello.rxlifecycle.android.ActivityEvent;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditReplyActivity extends SnapshotFeedbackActivity {

    /**
     * Set to -1 when the intent has no "postId" extra, and sent unchanged to editTopicReply.
     */
    private long postId;
    private EditText contentInput;

    public static Intent createIntent(Context context, long postId, String content) {
        Intent i = new Intent(context, EditReplyActivity.class);
        i.putExtra("postId", postId);
        i.putExtra("content", content);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_edit_reply);

        postId = getIntent().getLongExtra("postId", -1);
        String reply = getIntent().getStringExtra("content");
        contentInput = (EditText) findViewById(R.id.content);
        if (StringUtils.isNotBlank(reply)) {
            contentInput.setText(reply);
            // The cursor goes to the trimmed length, which is never past the full length. For "hi
            // " (length 4, trimmed length 2), it lands right after "hi", before the trailing
            // spaces.
            contentInput.setSelection(reply.trim().length());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This runs before super, so the keyboard check sees every touch, including ones a child
        // view goes on to consume.
        hideKeyboardIfTouchedOutside(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.biz_actionbar_edit_reply, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.publish) {
            publishEdit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void publishEdit() {

        final String content = contentInput.getText().toString();
        // Blank input, including whitespace only, shows a toast and sends no request.
        if (StringUtils.isBlank(content)) {
            toastResId(R.string.biz_text_reply_content_empty);
        } else {

            showLoading();
            // The request runs on the io scheduler and reports on the main thread. bindUntilEvent
            // drops the callbacks once the activity is destroyed.
            ForumService.getInstance(this).editTopicReply(postId, content.trim())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(EditReplyActivity.this.<JsonElement>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new SBRespHandler<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement respData) {
                            dismissLoading();
                            Intent intent = new Intent();
                            intent.putExtra("result", content.trim());
                            intent.putExtra("id", postId);
                            // The caller reads "result" (the trimmed text) and "id" (the post id)
                            // when the result code is 1.
                            setResult(1, intent);
                            finish();
                            toastResId(R.string.biz_text_edit_reply_success);
                        }

                        @Override
                        public void onFailure(RespException error) {
                            if (!handleException(error)) {
                                toast(error.getMessage());
                            }
                        }
                    });
        }
    }

    // Hides the soft keyboard when a touch ends outside the focused text field.
    private void hideKeyboardIfTouchedOutside(MotionEvent event) {

        View currView = getCurrentFocus();
        if (currView != null && currView instanceof EditText) {
            int[] location = new int[2];
            currView.getLocationOnScreen(location);

            // Turns raw screen coordinates into the same space as getLeft/getRight. Example: the
            // view is on screen at x=100 with left=20, and the touch is at raw x=150, so x = 150 +
            // 20 - 100 = 70, which is compared against [20, right).
            float x = event.getRawX() + currView.getLeft() - location[0];
            float y = event.getRawY() + currView.getTop() - location[1];

            // Only the end of a touch gesture can hide the keyboard; down and move events return
            // here.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return;
            }

            if (x < currView.getLeft() || x >= currView.getRight() ||
                    y < currView.getTop() || y > currView.getBottom()) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }

        }

    }

}

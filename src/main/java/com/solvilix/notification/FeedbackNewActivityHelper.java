/*
 * Sends a new feedback message typed into the host activity's content field. onCreate must run
 * first to find the field. feedback() then rejects empty text with a toast; otherwise it shows a
 * progress dialog, posts the text, and closes the screen on success.
 */
package com.solvilix.notification;

import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.app.BaseActivityHelper;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

public class FeedbackNewActivityHelper<T extends APIClient> extends BaseActivityHelper<T> {

    EditText mContent;

    public FeedbackNewActivityHelper(SolvilixActivity<T> activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContent = (EditText) findViewById(R.id.content);
    }
    
    public void feedback() {
        final String s = mContent.getText().toString();
        // getText().toString() gives an empty string for an empty field, so the length check is
        // what catches blank input.
        if (s == null || s.length() == 0) {
            showToast(R.string.feedback_empty);
            return;
        }

        showProgressDialog();
        mClient.postFeedback(c, s, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement element) {
                dismissProgressDialog();
                showToast(R.string.feedback_success);
                // The activity finishes only after success; on failure the text stays in the
                // field.
                finish();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                e.printStackTrace();
                dismissProgressDialog();
                // Failure hides the dialog and leaves error reporting to the common handler, so no
                // feedback-specific message is shown.
                handleCommonException(e);
            }
        });
    }
}

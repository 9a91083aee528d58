/*
 * Base activity for payment screens, with two ways to end the screen. One posts a
 * PaymentErrorEvent on the event bus and then finishes. The other shows an alert whose OK button
 * or back key finishes the activity.
 */
package com.solvilix.biz.payment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.EventBusHelper;

public class PaymentBaseActivity extends SnapshotFeedbackActivity {

    protected void postErrorAndFinish(String message) {
        // The event is posted before finish, so subscribers get the message as this screen closes.
        EventBusHelper.post(new PaymentErrorEvent(message));
        finish();
    }

    protected void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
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
                        // Returning false leaves the key event to the dialog's default handling,
                        // even after finish has been called for the back key.
                        return false;
                    }
                }).show();
    }
}

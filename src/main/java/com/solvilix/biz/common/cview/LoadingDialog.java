package com.solvilix.biz.common.cview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.solvilix.R;

/**
 * A small modal "loading" box with a spinner and a message. One instance is meant to be reused:
 * show/setMessage update the message and show the dialog if it is not up yet. The back key
 * closes it; a touch outside does not.
 */
public class LoadingDialog extends Dialog {

    private final Context hostContext;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.BizIndicatorLoadingDialog);
        hostContext = context;
        setContentView(R.layout.biz_indicator_loading_dialog);
        messageView = (TextView) findViewById(R.id.biz_indicator_dialog_message);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog with message; null or empty shows the default "loading" text.
     */
    public void show(String message) {
        setMessage(message);
    }

    /**
     * Sets the message and shows the dialog if it is not showing.
     */
    public void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            messageView.setText(R.string.biz_indicator_loading);
        } else {
            messageView.setText(message);
        }
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void show() {
        // A dialog cannot be shown over an activity that is going away.
        if (hostContext instanceof Activity && ((Activity) hostContext).isFinishing()) return;
        super.show();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window was already detached with its activity
            }
        }
    }
}

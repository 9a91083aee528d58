/*
 * Stacks a spinner and a fixed text, both centred in the frame and both hidden at first.
 * startProgress and showSuccess switch which one is visible. showSuccess also fades the text from
 * transparent to opaque, and when the fade ends it calls the listener if one is set. The listener
 * is read only when the fade ends, so it can be set or replaced at any time before then.
 */
package com.solvilix.biz.payment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The progress of a coin purchase in the purchase dialogs: a spinner while the request runs
 * (startProgress), then "购买成功" fading in (showSuccess); the listener hears when that ends.
 */
public class PurchaseSuccessView extends FrameLayout {

    /**
     * Fade length in milliseconds, as passed to setDuration.
     */
    private static final int SUCCESS_DURATION = 800;

    private ProgressBar progressBar;
    private TextView successText;
    private SuccessAnimationListener listener;

    public PurchaseSuccessView(Context context) {
        this(context, null);
    }

    public PurchaseSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        successText = new TextView(context);
        successText.setText("购买成功");
        successText.setTextSize(18);
        successText.setTextColor(Color.parseColor("#298A4B"));
        addView(successText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
    }

    public void startProgress() {
        // Stops a fade that is still running; an animation cancelled this way does not run its
        // withEndAction, so calling startProgress during a fade means the listener is not told.
        successText.animate().cancel();
        successText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showSuccess() {
        progressBar.setVisibility(View.GONE);
        successText.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 first so that a second showSuccess fades in again instead of
        // starting fully opaque.
        successText.setAlpha(0f);
        successText.animate().alpha(1f).setDuration(SUCCESS_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccessAnimationEnd();
                }
            }
        });
    }

    /**
     * Passing null turns the callback off, since the end action checks for null.
     */
    public void setOnSuccessAnimationListener(SuccessAnimationListener listener) {
        this.listener = listener;
    }

    public interface SuccessAnimationListener {
        void onSuccessAnimationEnd();
    }
}

/*
 * Lays a spinner over whatever the frame holds. The first showIndicator call creates a ProgressBar
 * and adds it as a centred child, and later calls reuse that same bar. hideIndicator only sets it
 * GONE, so the bar stays a child, ready for the next show.
 */
package com.solvilix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps a screen's content and shows a loading indicator centred over it while
 * showIndicator() is in force.
 */
public class IndicatorWrapper extends FrameLayout {

    private ProgressBar mIndicator;

    public IndicatorWrapper(Context context) {
        super(context);
    }

    public IndicatorWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showIndicator() {
        // Creating the bar lazily means a wrapper that never shows it holds no extra child, and
        // calling hideIndicator before any show does nothing.
        if (mIndicator == null) {
            mIndicator = new ProgressBar(getContext());
            addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Children added after the first show would otherwise draw over the spinner, so it is
        // raised on every show.
        mIndicator.bringToFront();
        mIndicator.setVisibility(View.VISIBLE);
    }

    public void hideIndicator() {
        if (mIndicator != null) {
            mIndicator.setVisibility(View.GONE);
        }
    }
}

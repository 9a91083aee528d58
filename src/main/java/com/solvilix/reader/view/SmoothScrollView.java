package com.solvilix.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical scroll view that scrolls smoothly, holding lists that do not scroll themselves.
 */
public class SmoothScrollView extends ScrollView {

    public SmoothScrollView(Context context) {
        super(context);
        setSmoothScrollingEnabled(true);
    }

    public SmoothScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSmoothScrollingEnabled(true);
    }

    public SmoothScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSmoothScrollingEnabled(true);
    }
}

package com.solvilix.biz.common.cview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Another name of IndicatorWrapper, used by some layouts; it behaves the same.
 */
public class DIndicatorWrapper extends IndicatorWrapper {

    public DIndicatorWrapper(Context context) {
        super(context);
    }

    public DIndicatorWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DIndicatorWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

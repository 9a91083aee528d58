package com.solvilix.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions for laying out views in code.
 */
public class UiUtil {

    /** dp to whole pixels for the context's display. */
    public static int dip(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** sp to whole pixels for the context's display and font scale. */
    public static int sp(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}

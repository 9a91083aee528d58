/*
 * Passes both constructors, the one used from code and the one used by layout inflation, straight
 * to ViewPager.
 */
package com.solvilix.biz.common.cview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager in layouts.
 */
public class SolvilixViewPager extends ViewPager {

    public SolvilixViewPager(Context context) {
        super(context);
    }

    public SolvilixViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

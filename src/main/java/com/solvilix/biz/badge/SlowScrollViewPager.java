/*
 * A ViewPager that replaces its private scroller via reflection when it is constructed, so every
 * page scroll runs for a fixed 500 milliseconds with a decelerating interpolator instead of the
 * duration ViewPager asks for.
 */
package com.solvilix.biz.badge;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

class SlowScrollViewPager extends ViewPager {

    public SlowScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    // swaps ViewPager's private scroller for one with a fixed scroll duration
    private void replaceScroller() {
        Field scrollerField;
        try {
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new ScrollerWithDuration(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ScrollerWithDuration extends Scroller {

        public ScrollerWithDuration(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored; every scroll lasts 500 milliseconds.
            super.startScroll(startX, startY, dx, dy, 500);
        }
    }

}

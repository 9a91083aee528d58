/*
 * Moves a ViewPager forward on a timer. startAutoScroll posts a delayed message to a main-looper
 * handler, which advances one page and reposts itself every interval milliseconds, and
 * stopAutoScroll removes it. A touch-down while auto scrolling stops the timer and marks the stop
 * as caused by touch, so the following up or cancel restarts it. At construction, reflection
 * replaces ViewPager's private scroller with one whose durations can be scaled, and the scale is
 * applied only to timed forward moves. Wrapping from the last page to the first jumps without
 * animation.
 */
package com.solvilix.community.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page every interval (wrapping to the first after the
 * last) while auto scroll is on. A touch pauses it until the finger is lifted. The page change
 * animation lasts autoScrollDurationFactor times its usual length.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Milliseconds between automatic page moves until setInterval changes it.
     */
    public static final int DEFAULT_INTERVAL = 1500;

    private static final int SCROLL_WHAT = 0;

    private long interval = DEFAULT_INTERVAL;
    private double autoScrollDurationFactor = 1.0;
    private boolean isAutoScroll = false;
    /**
     * Set only when a touch-down stopped a running auto scroll, so a touch on a pager that was not
     * auto scrolling never starts it on release.
     */
    private boolean isStopByTouch = false;
    /**
     * Null when the reflection in setViewPagerScroller failed, in which case every move keeps
     * ViewPager's own duration.
     */
    private DurationScroller scroller;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL_WHAT) {
                // The interval is read at each tick, so a setInterval call affects the next delay
                // without a restart. The loop runs until its message is removed.
                scrollOnce();
                sendScrollMessage(interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setViewPagerScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewPagerScroller();
    }

    /**
     * Maps a pager position onto an index of a list of count items.
     */
    public static int toRealPosition(int position, int count) {
        // A zero or negative count maps to 0 rather than dividing by zero. For example, position 7
        // with count 3 gives 1.
        if (count <= 0) {
            return 0;
        }
        return position % count;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double scrollFactor) {
        this.autoScrollDurationFactor = scrollFactor;
    }

    private void sendScrollMessage(long delayTimeInMills) {
        // Removing first keeps at most one pending tick, so repeated start calls do not speed up
        // the paging.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count;
        // With no adapter or fewer than two pages nothing moves, but the handler still reposts, so
        // the timer keeps ticking.
        if (adapter == null || (count = adapter.getCount()) <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            // Past the last page the pager jumps to page 0 without animation. For example, with
            // count 3 and current item 2, next is 3, which wraps to 0.
            setCurrentItem(0, false);
        } else {
            if (scroller != null) {
                // The factor is set just around this call and reset to 1 after it, so swipes by
                // hand keep the normal duration.
                scroller.setScrollDurationFactor(autoScrollDurationFactor);
            }
            setCurrentItem(next, true);
            if (scroller != null) {
                scroller.setScrollDurationFactor(1);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only a touch-down during auto scroll pauses it, and the pause records that a touch
        // caused it.
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            isStopByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && isStopByTouch) {
            isStopByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so no page move runs while detached. isAutoScroll keeps its
        // value.
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }

    private void setViewPagerScroller() {
        try {
            // Both fields are private to ViewPager and are reached by name. Any failure, such as a
            // missing field or a refused access, falls into the catch and leaves scroller null.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    private static class DurationScroller extends Scroller {
        private double scrollFactor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setScrollDurationFactor(double scrollFactor) {
            this.scrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration is scaled and truncated to int. For example, factor 2.0 turns 250 ms
            // into 500 ms, and factor 0.5 turns 250 ms into 125 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}

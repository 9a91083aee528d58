/*
 * Swipes a row open or shut. onInterceptTouchEvent takes over a touch once it moves horizontally
 * past the touch slop, and onTouchEvent decides on release which way it went. The content's
 * translationX then animates over 200 ms to minus the actions' width (open) or to 0 (closed). The
 * content does not follow the finger; only the release moves it, and opened changes as soon as an
 * animation starts.
 */
package com.solvilix.biz.misc.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose first child (the content) slides left to show the second child (the actions laid
 * behind it at the right edge). Sliding by hand works only while enabled; open and close work
 * always.
 */
public class SlidingDeleteView extends FrameLayout {

    private boolean slidingEnable = true;
    private boolean opened;
    private float downX;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SlidingDeleteView(Context context) {
        this(context, null);
    }

    public SlidingDeleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingDeleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlidingEnable(boolean enable) {
        this.slidingEnable = enable;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        View content = getContent();
        View actions = getActions();
        // Both children are needed; with fewer, open does nothing and opened stays unchanged.
        if (content == null || actions == null) return;
        content.animate().translationX(-actions.getWidth()).setDuration(200).start();
        opened = true;
    }

    public void close() {
        View content = getContent();
        if (content == null) return;
        content.animate().translationX(0).setDuration(200).start();
        opened = false;
    }

    /**
     * Closed at once, without animation.
     */
    public void reset() {
        View content = getContent();
        if (content != null) {
            // The animation is cancelled first, or a running open or close would go on moving the
            // content after it is set to 0.
            content.animate().cancel();
            content.setTranslationX(0);
        }
        opened = false;
    }

    private View getContent() {
        // With two children the content is index 1 and the actions are index 0. FrameLayout draws
        // later children on top, so the content covers the actions until it moves. A single child
        // is treated as content with no actions.
        return getChildCount() > 0 ? getChildAt(getChildCount() > 1 ? 1 : 0) : null;
    }

    private View getActions() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnable) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag needs horizontal travel past the slop that is also larger than the
                // vertical travel, so mostly vertical moves are left alone.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent and the children
        // get a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnable) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragging) {
            // A drag to the left opens, to the right closes.
            if (ev.getX() - downX < 0) {
                open();
            } else {
                close();
            }
            dragging = false;
            return true;
        }
        return dragging || super.onTouchEvent(ev);
    }
}

/*
 * Stacks two children and puts the second one, the panel, into one of three states by changing its
 * visibility and vertical translation, never its layout. setState stores the state, applies it to
 * the panel and only then calls the listener. onLayout applies the state again when the bounds
 * change, because the half-way offset depends on the height. While the panel shows, drawChild
 * paints the fade colour over the first child, and the touch methods take any press above the
 * panel's visible top and dismiss the panel when it is released.
 */
package com.solvilix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two children: the main content, and a panel that slides up from the bottom over it. The panel
 * is dismissed (hidden), expanded (its lower half shows) or fully expanded; while it shows, the
 * content is covered with the fade colour and a tap there dismisses the panel.
 */
public class VerticalSlidingPanel extends FrameLayout {

    public interface PanelSlideListener {
        void onPanelFullExpanded(View panel);

        void onPanelExpanded(View panel);

        void onPanelDismissed(View panel);
    }

    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelFullExpanded(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
        }

        @Override
        public void onPanelDismissed(View panel) {
        }
    }

    private static final int DISMISSED = 0;
    private static final int EXPANDED = 1;
    private static final int FULL_EXPANDED = 2;

    private int state = DISMISSED;
    /**
     * ARGB colour: black with alpha 0x99, which is 153 of 255.
     */
    private int coveredFadeColor = 0x99000000;
    private PanelSlideListener listener;

    public VerticalSlidingPanel(Context context) {
        this(context, null);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setCoveredFadeColor(int color) {
        coveredFadeColor = color;
        // Repaints so the new colour covers the content at once when the panel is showing.
        invalidate();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    private View panel() {
        // The panel is always the second child; with fewer than two children every method that
        // needs it skips it.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public boolean isDismiss() {
        return state == DISMISSED;
    }

    public void expandPane() {
        setState(EXPANDED);
    }

    public void fullExpandPane() {
        setState(FULL_EXPANDED);
    }

    public void dismissPane() {
        setState(DISMISSED);
    }

    /**
     * The state is not compared with the old one, so calling dismissPane twice reports
     * onPanelDismissed twice.
     */
    private void setState(int newState) {
        state = newState;
        // Applied before the listener runs, so the listener sees the panel already hidden, shown
        // or moved.
        applyState();
        View panel = panel();
        if (listener != null && panel != null) {
            if (state == FULL_EXPANDED) {
                listener.onPanelFullExpanded(panel);
            } else if (state == EXPANDED) {
                listener.onPanelExpanded(panel);
            } else {
                listener.onPanelDismissed(panel);
            }
        }
    }

    private void applyState() {
        View panel = panel();
        if (panel == null) {
            return;
        }
        panel.setVisibility(state == DISMISSED ? GONE : VISIBLE);
        // EXPANDED moves the panel down by half of this view's height: with a height of 800 its
        // top sits 400 below its laid-out position. The other two states reset the offset to 0.
        // Before the first layout getHeight() is 0, so the offset is 0 until onLayout applies the
        // state again.
        panel.setTranslationY(state == EXPANDED ? getHeight() / 2f : 0);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A change in bounds changes getHeight(), so the EXPANDED offset is worked out again from
        // the new height.
        if (changed) {
            applyState();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Children are drawn in order, so the fade lands on the content after it is drawn and
        // before the panel, which stays uncovered.
        if (child == getChildAt(0) && state != DISMISSED) {
            canvas.drawColor(coveredFadeColor);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = panel();
        // The panel's visible top is its laid-out top plus its translation. With a top of 0, a
        // height of 800 and EXPANDED, that is 400, so a press at y 300 is taken from the children
        // and one at y 500 reaches the panel.
        if (state != DISMISSED && panel != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && ev.getY() < panel.getTop() + panel.getTranslationY()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = panel();
        // Dismisses only on the release of a press above the panel's visible top. With no panel,
        // any release dismisses.
        if (state != DISMISSED && event.getAction() == MotionEvent.ACTION_UP
                && (panel == null || event.getY() < panel.getTop() + panel.getTranslationY())) {
            dismissPane();
            return true;
        }
        // While the panel shows, this view consumes every event it gets, including the press, so
        // the release that follows also comes here.
        return state != DISMISSED || super.onTouchEvent(event);
    }
}

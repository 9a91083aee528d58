/*
 * Hosts one question panel at a time along its bottom edge and sizes it between a collapsed bar
 * and half of its own height. setPanelViews installs the panel and clears the ready flag; the next
 * layout with nonzero heights posts applyState and onReady. expand, collapse and taps on the drag
 * bar set the expanded flag and call applyState, which resizes the panel and reports its top
 * through onOffsetChanged. The completed flag outlives reset, so a new panel's status label shows
 * the last state set.
 */
package com.solvilix.reader.action.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvilix.reader.R;

/**
 * Holds the question panel at the bottom of the reading screen. Collapsed, only its drag bar
 * shows; tapping the bar (or expand()) raises the panel to half the height. Touches outside the
 * panel reach the views below.
 */
public class ActionPanelQuestionLayout extends FrameLayout {

    /**
     * onOffsetChanged fires on each applyState that gets past its early return, even when the
     * height did not change.
     */
    public interface Callback {
        void onReady();

        void onExpanded();

        void onCollapsed();

        /** offset: the panel's top, in this layout's coordinates. */
        void onOffsetChanged(int offset);
    }

    private View panelView;
    private View dragView;
    private View questionView;
    private TextView statusView;
    private Callback callback;
    private boolean expanded;
    private boolean completed;
    /**
     * Whether onReady has been scheduled for the current panel; setPanelViews clears it.
     */
    private boolean ready;

    public ActionPanelQuestionLayout(Context context) {
        this(context, null);
    }

    public ActionPanelQuestionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes the previous panel, if any. */
    public void reset() {
        if (panelView != null) {
            removeView(panelView);
        }
        panelView = null;
        dragView = null;
        questionView = null;
        statusView = null;
        // expanded is cleared but completed is kept, so the next panel starts collapsed with the
        // same status text.
        expanded = false;
    }

    public void setPanelViews(View panel, View drag, View question) {
        reset();
        panelView = panel;
        dragView = drag;
        questionView = question;
        // The panel may still sit in another parent, and a view can have only one parent.
        if (panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The status label is added only when the drag bar is a FrameLayout; otherwise statusView
        // stays null and setCompleted just stores the flag.
        if (drag instanceof FrameLayout) {
            statusView = new TextView(getContext());
            statusView.setTextColor(0xFF999999);
            statusView.setPadding(0, 0, (int) (16 * getResources().getDisplayMetrics().density), 0);
            ((FrameLayout) drag).addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            setCompleted(completed);
        }
        drag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        // Cleared so that onLayout reports onReady again for this panel; requestLayout makes sure
        // that a layout pass comes.
        ready = false;
        requestLayout();
    }

    /**
     * Once the panel has been laid out with a known height, it is set to its state's height and
     * the callback hears onReady (once per panel).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both heights must be known, because applyState derives the panel height from them.
        if (panelView != null && !ready && getHeight() > 0 && dragView.getHeight() > 0) {
            ready = true;
            // Posted so the height change and the layout it requests happen after this layout
            // pass, not inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    applyState();
                    if (callback != null) {
                        callback.onReady();
                    }
                }
            });
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (panelView == null) {
            return;
        }
        // changed is taken before the flag is set, so onExpanded fires only on a real transition,
        // while the height is still reapplied on every call.
        boolean changed = !expanded;
        expanded = true;
        applyState();
        if (changed && callback != null) {
            callback.onExpanded();
        }
    }

    public void collapse() {
        if (panelView == null) {
            return;
        }
        boolean changed = expanded;
        expanded = false;
        applyState();
        if (changed && callback != null) {
            callback.onCollapsed();
        }
    }

    /** Panel height: half of this layout when open, the drag bar when closed. */
    private void applyState() {
        // getHeight() is 0 before the first layout, so nothing is sized yet; the call posted from
        // onLayout does it later.
        if (panelView == null || getHeight() == 0) {
            return;
        }
        // For example, in a 1200 px layout the open panel is 600 px with its top at 600; closed
        // with a 120 px bar, its top is at 1080. Taking the larger of the laid-out and measured
        // heights covers a bar that is measured but not yet laid out.
        int height = expanded ? getHeight() / 2 : Math.max(dragView.getHeight(), dragView.getMeasuredHeight());
        ViewGroup.LayoutParams params = panelView.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            panelView.setLayoutParams(params);
        }
        if (callback != null) {
            callback.onOffsetChanged(getHeight() - height);
        }
    }

    public void showCompleted() {
        setCompleted(true);
    }

    public void showUncompleted() {
        setCompleted(false);
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
        if (statusView != null) {
            statusView.setText(completed ? R.string.apq_completed : R.string.apq_uncompleted);
        }
    }
}

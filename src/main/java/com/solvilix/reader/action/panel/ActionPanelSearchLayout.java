package com.solvilix.reader.action.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the word lookup panel at the bottom of the reading screen. States: 32 open at a third of
 * the height, 33 expanded to two thirds, 35 full height (the Collins senses), 34 closed. Tapping
 * the drag bar switches between 32 and 33. Touches outside the panel reach the views below.
 */
public class ActionPanelSearchLayout extends FrameLayout {

    private View panelView;
    private View dragView;
    private View operateView;
    private int state = 34;

    public ActionPanelSearchLayout(Context context) {
        this(context, null);
    }

    public ActionPanelSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** panel: the whole panel; drag: its bar; operate: the add/forget row kept at the bottom. */
    public void attachViews(View panel, View drag, View operate) {
        if (panelView != null) {
            removeView(panelView);
        }
        panelView = panel;
        dragView = drag;
        operateView = operate;
        if (panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        panel.setClickable(true);
        drag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchState(state == 33 ? 32 : 33);
            }
        });
        applyState();
    }

    public boolean isOpened() {
        return state != 34;
    }

    public void switchState(int newState) {
        state = newState;
        if (getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    applyState();
                }
            });
        }
        applyState();
    }

    public void close() {
        switchState(34);
    }

    private void applyState() {
        if (panelView == null) {
            return;
        }
        panelView.setVisibility(state == 34 ? GONE : VISIBLE);
        int height;
        switch (state) {
            case 33:
                height = getHeight() * 2 / 3;
                break;
            case 35:
                height = getHeight();
                break;
            default:
                height = getHeight() / 3;
                break;
        }
        ViewGroup.LayoutParams params = panelView.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            panelView.setLayoutParams(params);
        }
    }
}

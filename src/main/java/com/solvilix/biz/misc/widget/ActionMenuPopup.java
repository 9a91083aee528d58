/*
 * Keeps one PopupWindow whose content is a vertical list of text rows, each with a left icon.
 * addItem appends rows, and show places the window by gravity and offset in a parent's window. A
 * tap on a row dismisses the popup and then passes the row's view to the ActionMenuListener.
 */
package com.solvilix.biz.misc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down menu of icon-and-title rows, shown at a given place over a window (the toolbar's
 * "more" menu of the reading pages).
 */
public class ActionMenuPopup {

    private final Context context;
    private final LinearLayout container;
    private final PopupWindow popup;
    private ActionMenuListener listener;

    public ActionMenuPopup(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.parseColor("#EE333333"));
        // The popup is focusable and has a background drawable, and outside touches are allowed,
        // so a touch outside or the back key dismisses it.
        popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    /** Adds a row and returns its view, which onItemClick later receives. */
    public View addItem(int iconRes, String title) {
        TextView item = new TextView(context);
        item.setText(title);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(14);
        // This gives 14 dp around the text with 24 dp on the right; dp(14) is 42 px at density 3.
        item.setPadding(padding, padding, dp(24), padding);
        item.setCompoundDrawablePadding(dp(10));
        item.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, and also when no listener is
                // set.
                popup.dismiss();
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        });
        // Rows match the container's width, so the widest title sets the popup's width and every
        // row fills it.
        container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    public void setOnItemClickListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    public void show(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public interface ActionMenuListener {
        void onItemClick(View v);
    }
}

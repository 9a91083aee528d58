package com.solvilix.biz.misc;

import android.view.View;

/**
 * One extra row of a settings screen: its view and what a tap on it does.
 */
public class MenuItem {

    public interface OnMenuClickListener {
        void onClick();
    }

    private final View view;
    private final OnMenuClickListener listener;

    public MenuItem(View view, OnMenuClickListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public OnMenuClickListener getListener() {
        return listener;
    }
}

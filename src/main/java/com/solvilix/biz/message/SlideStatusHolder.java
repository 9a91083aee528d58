package com.solvilix.biz.message;

import com.solvilix.slideview.SlideView;

/**
 * The open/closed state shared by the swipe rows; it is the state SlideView keeps (the row last
 * opened, and 0 closed / 2 open / 3 closing), so ListViewCompat and the rows read the same values.
 */
public class SlideStatusHolder {

    public static SlideView getmLastStatusOnSlideView() {
        return SlideView.getmLastStatusOnSlideView();
    }

    public static void setmLastStatusOnSlideView(SlideView view) {
        SlideView.setmLastStatusOnSlideView(view);
    }

    public static int getCurrentSideStatus() {
        return SlideView.getCurrentSideStatus();
    }

    public static void setCurrentSideStatus(int status) {
        SlideView.setCurrentSideStatus(status);
    }
}

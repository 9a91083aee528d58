package com.solvilix.biz.checkin.reminder;

/**
 * WheelView's check for the end of a scroll: run scrollDelay ms after the finger lifts; while the
 * wheel still moves it checks again, and once it stands still it settles on the nearest row
 * (scrolling up or down to it) and tells the listener.
 */
class WheelScrollerTask implements Runnable {

    private final WheelView wheel;

    WheelScrollerTask(WheelView wheel) {
        this.wheel = wheel;
    }

    @Override
    public void run() {
        int newY = wheel.getScrollY();
        if (wheel.scrollPosition - newY == 0) {
            // Stopped.
            if (wheel.itemHeight == 0) {
                return;
            }
            final int remainder = wheel.scrollPosition % wheel.itemHeight;
            final int divided = wheel.scrollPosition / wheel.itemHeight;
            if (remainder == 0) {
                wheel.selectedPosition = divided + wheel.offset;
                wheel.notifySelectedChanged();
            } else if (remainder > wheel.itemHeight / 2) {
                wheel.post(new Runnable() {
                    @Override
                    public void run() {
                        wheel.smoothScrollTo(0, wheel.scrollPosition - remainder + wheel.itemHeight);
                        wheel.selectedPosition = divided + wheel.offset + 1;
                        wheel.notifySelectedChanged();
                    }
                });
            } else {
                wheel.post(new Runnable() {
                    @Override
                    public void run() {
                        wheel.smoothScrollTo(0, wheel.scrollPosition - remainder);
                        wheel.selectedPosition = divided + wheel.offset;
                        wheel.notifySelectedChanged();
                    }
                });
            }
        } else {
            wheel.scrollPosition = newY;
            wheel.postDelayed(this, wheel.scrollDelay);
        }
    }
}

package com.solvilix.biz.checkin.reminder;

/**
 * Scrolls a WheelView so the given (unpadded) item sits in the middle row; posted by setSeletion.
 */
class SelectionScrollTask implements Runnable {

    private final WheelView wheel;
    private final int position;

    SelectionScrollTask(WheelView wheel, int position) {
        this.wheel = wheel;
        this.position = position;
    }

    @Override
    public void run() {
        wheel.smoothScrollTo(0, position * wheel.itemHeight);
    }
}

/*
 * Event that turns an integer mode into flags: 1, 2 or 3 sets exactly one flag, and any other
 * value leaves all three false. Readers can query the first two flags through isModeOne and
 * isModeTwo.
 */
package com.solvilix.reader.event;

import com.solvilix.biz.common.BizBaseModule;

public class ReadingModeEvent extends BizBaseModule {

    private boolean modeOne = false;
    private boolean modeTwo = false;
    private boolean modeThree = false;

    public ReadingModeEvent(int mode) {
        if (mode == 1) {
            modeOne = true;
        } else if (mode == 2) {
            modeTwo = true;
        } else if (mode == 3) {
            modeThree = true;
        }
    }

    public boolean isModeOne() {
        return modeOne;
    }

    public boolean isModeTwo() {
        return modeTwo;
    }
}

package com.solvilix.reader.common;

import com.solvilix.biz.common.util.NightModeUtils;

/**
 * The reader's newer screens: the older reader base with its Rx lifecycle, loading and error
 * handling.
 */
public class BaseActivity extends com.solvilix.reader.activity.BaseActivity {

    /** Switches between day and night mode and builds the screen again in the new mode. */
    public void toggleNightMode() {
        NightModeUtils.toggleNightMode();
        recreate();
    }
}

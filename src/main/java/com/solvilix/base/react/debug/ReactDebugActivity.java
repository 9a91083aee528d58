package com.solvilix.base.react.debug;

import com.solvilix.biz.common.ReactBaseActivity;

/**
 * The debug screen's React page: hosts the "debug" component through the app's React host.
 */
public class ReactDebugActivity extends ReactBaseActivity {

    @Override
    public String getMainComponentName() {
        return "debug";
    }
}

package com.solvilix.reader.activity;

import com.solvilix.biz.common.cview.IndicatorWrapper;

/**
 * A tap on WordFilterActivity's failure view loads the categories again.
 */
class IndicatorFailureListener implements IndicatorWrapper.FailureListener {

    private final WordFilterActivity activity;

    IndicatorFailureListener(WordFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHandleFailure() {
        activity.loadCategories();
    }
}

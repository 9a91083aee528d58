package com.solvilix.biz.checkin.reminder;

import com.solvilix.biz.common.cview.IndicatorWrapper;

/**
 * A tap on the reminder screen's failure indicator loads the options again.
 */
class ReminderFailureListener implements IndicatorWrapper.FailureListener {

    private final VoiceReminderActivity activity;

    ReminderFailureListener(VoiceReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHandleFailure() {
        activity.loadOptions();
    }
}

package com.solvilix.biz.checkin.reminder;

import com.solvilix.api.checkin.model.ReminderOptions;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;

import org.apache.commons.lang.StringUtils;

/**
 * The reminder screen's answer to its options request: a set reminder shows its options, none
 * set yet shows the voice settings to set one; a failure shows the retry indicator.
 */
class ReminderOptionsSubscriber extends SBRespHandler<ReminderOptions> {

    private final VoiceReminderActivity activity;

    ReminderOptionsSubscriber(VoiceReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ReminderOptions options) {
        activity.indicatorWrapper.hideIndicator();
        if (options == null || StringUtils.isBlank(options.remindTime)) {
            activity.showVoiceSettings();
        } else {
            activity.showOptions(options);
        }
    }

    @Override
    public void onFailure(RespException e) {
        activity.indicatorWrapper.showFailure();
    }
}

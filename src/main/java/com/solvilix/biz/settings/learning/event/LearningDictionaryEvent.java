/*
 * Event wrapping one DictionaryItem. The applet settings presenter posts it after each successful
 * switch change or definition toggle.
 */
package com.solvilix.biz.settings.learning.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.settings.learning.view.LearningSettingsView;

public class LearningDictionaryEvent extends BizBaseModule {

    private LearningSettingsView.LearningSettingsTypes.DictionaryItem dictionaryItem;

    public LearningDictionaryEvent(LearningSettingsView.LearningSettingsTypes.DictionaryItem item) {
        this.dictionaryItem = item;
    }
}

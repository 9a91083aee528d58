/*
 * Callback from the learning settings view; it has one click.
 */
package com.solvilix.biz.settings.learning.presenter;

import com.solvilix.base.mvp3.ViewModel;

public interface LearningSettingsListener extends ViewModel {

    void onLearnMoreClick();

}

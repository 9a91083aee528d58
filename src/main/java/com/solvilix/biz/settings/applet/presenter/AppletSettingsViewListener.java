/*
 * Callbacks the applet settings view sends to its presenter.
 */
package com.solvilix.biz.settings.applet.presenter;

import com.solvilix.base.mvp3.ViewModel;

public interface AppletSettingsViewListener extends ViewModel {

    void onDefinitionClick();

    void onSwitchChange(boolean isChecked);

    void onRechargeClick();

}

/*
 * Presenter contract for the applet settings screen. Callers hand it the applet to show together
 * with the current definition flag.
 */
package com.solvilix.biz.settings.applet.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.common.model.Applet;
import com.solvilix.biz.settings.applet.model.AppletSettingsHost;
import com.solvilix.biz.settings.applet.view.IAppletSettingsView;

public interface AppletSettingsPresenter extends SBMvpPresenter<AppletSettingsHost, IAppletSettingsView> {

    /**
     * Stores both values and renders them at once, so the presenter must already be started.
     */
    void showApplet(Applet applet, boolean cnDefinition);

}

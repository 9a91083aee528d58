/*
 * Empty model for the applet settings screen, built on SBMvpSimplePresenter.
 */
package com.solvilix.biz.settings.applet.model;

import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;

public class AppletSettingsModelImpl extends SBMvpSimplePresenter implements AppletSettingsHost {

}

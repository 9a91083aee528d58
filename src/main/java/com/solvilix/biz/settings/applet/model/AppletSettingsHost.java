/*
 * Model contract for the applet settings screen; it adds nothing to SBMvpModel.
 */
package com.solvilix.biz.settings.applet.model;

import com.solvilix.biz.common.mvp3.SBMvpModel;

public interface AppletSettingsHost extends SBMvpModel {
}

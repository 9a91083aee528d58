/*
 * Contract between the applet settings presenter and its view. Data carries one full render state.
 */
package com.solvilix.biz.settings.applet.view;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.settings.applet.presenter.AppletSettingsViewListener;

public interface IAppletSettingsView extends SBMvpViewContract<AppletSettingsViewListener> {

    void renderState(Data data);

    void openAffixesPage();

    void openCollinsPage();

    void openRootsPage();

    class Data extends Model {
        /**
         * Values for definitionStatus. The presenter's default case can also leave it at 0, which
         * matches none of them.
         */
        public static final int HIDE_DEFINITION = 1;
        public static final int SHOW_EN_DEFINITION = 2;
        public static final int SHOW_CN_EN_DEFINITION = 3;

        public boolean isSwitchOpened;
        public boolean isRechargeVisiable;
        public int definitionStatus;
    }
}

/*
 * Contract for the learning settings view, with a nested row model for dictionaries.
 */
package com.solvilix.biz.settings.learning.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.settings.learning.presenter.LearningSettingsListener;

/**
 * 学习设置界面
 *
 */
public interface LearningSettingsView extends SBMvpViewContract<LearningSettingsListener>  {

    class LearningSettingsTypes {

        /**
         * Plain holder. The applet settings presenter fills all four fields, always setting type
         * to 1.
         */
        public static class DictionaryItem {
            public String title;
            public int type;
            public String description;
            public String dictionaryCode;
        }
    }



}

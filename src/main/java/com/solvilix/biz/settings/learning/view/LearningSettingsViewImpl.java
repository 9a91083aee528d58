/*
 * Android view for the learning settings screen. The constructor looks up three containers and
 * wires the learn-more button to onClick, which forwards the tap to the listener from getModel.
 * getIndicatorId tells the SBMvpView base which indicator resource to use.
 */
package com.solvilix.biz.settings.learning.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.settings.learning.presenter.LearningSettingsListener;

public class LearningSettingsViewImpl extends SBMvpView<LearningSettingsListener> implements
        View.OnClickListener , LearningSettingsView {

    private ViewGroup topContainer;
    private ViewGroup appletsContainer;
    private ViewGroup appletsEmptyContainer;

    public LearningSettingsViewImpl(Activity activity) {
        super(activity);

        topContainer = (ViewGroup) activity.findViewById(R.id.learning_settings_top_container);
        appletsContainer = (ViewGroup) activity.findViewById(R.id.learning_settings_applets_container);
        appletsEmptyContainer = (ViewGroup) activity.findViewById(R.id.learning_settings_applets_empty_container);
        activity.findViewById(R.id.learning_settings_learn_more).setOnClickListener(this);
    }

    /**
     * Gives the base class the indicator's resource id.
     */
    @Override
    protected int getIndicatorId() {
        return R.id.indicator;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.learning_settings_learn_more) {
            // The tap is dropped while no listener has been set.
            if (getModel() != null) {
                getModel().onLearnMoreClick();
            }
        }
    }
}

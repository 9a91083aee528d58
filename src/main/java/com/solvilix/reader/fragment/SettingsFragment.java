/*
 * Reuses the profile page fragment but overrides its refreshProfile hook so that it opens the
 * settings activity instead.
 */
package com.solvilix.reader.fragment;

import android.content.Intent;

import com.solvilix.biz.profile.fragment.MinePageFragment;
import com.solvilix.reader.activity.SettingActivity;

public class SettingsFragment extends MinePageFragment {

    @Override
    public void refreshProfile() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }
}

/*
 * Lets the user edit a study-room profile that arrives as JSON in the launch intent. newIntent
 * serialises the profile with Model.toJson, and onCreate parses it back with Model.fromJson. The
 * parsed profile goes both to StudyRoomProfileViewImpl and to the ProfileEditPresenterImpl through
 * showProfile. The view builds and handles the options menu, and the presenter is released in
 * onDestroy.
 */
package com.solvilix.biz.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.profile.presenter.contract.ProfileEditPresenter;
import com.solvilix.biz.profile.presenter.family.ProfileEditPresenterImpl;
import com.solvilix.biz.profile.view.StudyRoomProfileView;
import com.solvilix.biz.profile.view.impl.StudyRoomProfileViewImpl;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;

public class ProfileEditActivity extends SnapshotFeedbackActivity {

    private ProfileEditPresenter presenter;
    private StudyRoomProfileView profileView;

    public static String EXTRA_PROFILE = "PROFILE";
    private StudyRoomProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_profile_edit);
        presenter = new ProfileEditPresenterImpl();
        // Without the extra, profile stays null, and that null is what the view and showProfile
        // receive.
        if (getIntent().getStringExtra(EXTRA_PROFILE) != null) {
            profile = Model.fromJson(getIntent().getStringExtra(EXTRA_PROFILE), StudyRoomProfile.class);
        }
        profileView = new StudyRoomProfileViewImpl(this, profile);
        // The view is attached and init runs before showProfile, so the presenter has its view
        // when it is asked to display the profile.
        presenter.attachView(profileView);
        presenter.init();
        presenter.showProfile(profile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return profileView.createMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return profileView.onMenuItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    public static Intent newIntent(Context context, StudyRoomProfile profile) {
        Intent intent = new Intent(context, ProfileEditActivity.class);
        intent.putExtra(EXTRA_PROFILE, Model.toJson(profile));
        return intent;
    }

}

/*
 * Shows the study-room profile of the user whose id arrives in the launch intent, wiring a
 * StudyRoomPresenterImpl to a StudyRoomProfileView2 in onCreate. The view is told whether that id
 * belongs to the signed-in user. It also owns the options menu, since preparing the menu and
 * handling item clicks are both passed to it. The presenter is released in onDestroy.
 */
package com.solvilix.biz.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.profile.presenter.StudyRoomPresenter;
import com.solvilix.biz.profile.presenter.family.StudyRoomPresenterImpl;
import com.solvilix.biz.profile.view.StudyRoomView;
import com.solvilix.biz.profile.view.impl.StudyRoomProfileView2;

public class ProfileActivity extends SnapshotFeedbackActivity {

    private StudyRoomPresenter presenter;
    private StudyRoomView profileView;

    /**
     * The extra key written here must match the one read back in onCreate.
     */
    public static Intent newIntent(Context context, String userId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("key_user_id", userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("key_user_id");
        setContentView(R.layout.biz_activity_studyroom_profile);
        findRootView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        presenter = new StudyRoomPresenterImpl(userId);
        profileView = new StudyRoomProfileView2(this, UserPreferences.isCurrentUser(getApplication(), userId));
        presenter.attachView(profileView);
        // The view is attached before init and loadProfile run, so the presenter already has a
        // view when loading starts.
        presenter.init();
        presenter.loadProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return profileView.createMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The default handling runs only when the view does not consume the item.
        return profileView.onMenuItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

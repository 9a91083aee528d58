/*
 * Attaches a StudyRoomUserAdapter to the base list view's recycler and forwards row taps to the
 * model given through setModel. Avatar and nickname taps pass straight through, while a
 * follow-button tap becomes a follow or unfollow call depending on the user's current
 * followStatus. The constructor attaches the listener after super(activity) has returned. The
 * remaining methods pass data to the adapter and loading state to the recycler and background
 * view, and showProfile starts ProfileActivity for the user's id.
 */
package com.solvilix.biz.studyroom.common.mvp.user.view.impl;

import android.app.Activity;

import com.solvilix.biz.common.cview.loading.LoadingListener;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.studyroom.common.model.StudyRoomUser;
import com.solvilix.biz.studyroom.common.mvp.BackgroundInfo;
import com.solvilix.biz.studyroom.common.mvp.StudyRoomBaseListView;
import com.solvilix.biz.studyroom.common.mvp.user.adapter.StudyRoomUserAdapter;
import com.solvilix.biz.studyroom.common.mvp.user.presenter.StudyRoomUserActionCallback;
import com.solvilix.biz.studyroom.common.mvp.user.view.StudyRoomUserView;

import java.util.List;

public class StudyRoomUserListViewImpl extends StudyRoomBaseListView<StudyRoomUserActionCallback> implements StudyRoomUserView {

    private StudyRoomUserAdapter adapter;

    @Override
    public void initAdapter() {
        adapter = new StudyRoomUserAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each tap calls getModel(), so setModel has to have been called before the first tap arrives.
     */
    private StudyRoomUserAdapter.OnUserActionListener adapterListener = new StudyRoomUserAdapter.OnUserActionListener() {
        @Override
        public void onAvatarClick(StudyRoomUser user) {
            getModel().onAvatarClick(user);
        }

        @Override
        public void onNicknameClick(StudyRoomUser user) {
            getModel().onNicknameClick(user);
        }

        @Override
        public void onFollowClick(StudyRoomUser user) {
            // Statuses 0 and 3 follow the user, 1 and 2 unfollow
            switch (user.followStatus) {
                case 0:
                case 3:
                    getModel().onFollowClick(user);
                    break;
                case 1:
                case 2:
                    getModel().onUnfollowClick(user);
                    break;
                // Any other status value makes the tap do nothing.
                default:
                    break;
            }
        }

        @Override
        public void onItemClick(int position) {

        }
    };

    @Override
    public void setModel(StudyRoomUserActionCallback model) {
        super.setModel(model);
    }

    public StudyRoomUserListViewImpl(Activity activity) {
        super(activity);
        // adapter is assigned only in initAdapter, so that must have run during
        // super(activity). adapterListener is a field initializer and exists only after super
        // returns, which is why the listener is attached here.
        adapter.setListener(adapterListener);
    }

    public void setUsers(List<StudyRoomUser> posts) {
        // setItems replaces the adapter's list, while appendUsers below adds to it and ignores
        // null.
        adapter.setItems(posts);
    }

    public void appendUsers(List<StudyRoomUser> posts) {
        adapter.addItems(posts);
    }

    @Override
    public void updateUser(StudyRoomUser user) {
        // The adapter replaces entries by user id and redraws the whole list.
        adapter.updateUser(user);
    }

    @Override
    public void showProfile(StudyRoomUser user) {
        // Only the user's id is passed to the profile screen.
        activity.startActivity(ProfileActivity.newIntent(activity, user.user.id));
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        // The loading listener goes to the recycler, not to the adapter.
        recyclerView.setListener(loadingListener);
    }

    public void reload() {
        recyclerView.refresh();
    }

    public void showBackground(BackgroundInfo backgroundInfo) {
        backgroundView.show(backgroundInfo);
    }

    public void hideBackground() {
        backgroundView.hide();
    }

}

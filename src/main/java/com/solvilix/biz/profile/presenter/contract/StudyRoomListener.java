package com.solvilix.biz.profile.presenter.contract;

import com.solvilix.base.presenter.PresenterView;

/**
 * What the study-room profile view reports: the menu (edit, block, unblock, remove follower), the
 * header (message, follow, unfollow) and the tiles (posts, following, followers, badges, check-in,
 * group).
 */
public interface StudyRoomListener extends PresenterView {

    void onEditClick();

    void onAddToBlacklist();

    void onRemoveFromBlacklist();

    void onRemoveFollower();

    void onMessageClick();

    void onFollow();

    void onUnfollow();

    void onPostClick();

    void onFollowingClick();

    void onFollowerClick();

    void onBadgeClick();

    void onCheckinClick();

    void onGroupClick();
}

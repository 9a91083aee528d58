package com.solvilix.biz.profile.view;

import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.profile.presenter.contract.StudyRoomListener;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;

/**
 * Study room profile of one user: header, stats, info rows, menu and blacklist state, and the
 * pages its tiles open.
 */
public interface StudyRoomView extends MvpView<StudyRoomListener> {

    void showStudyDays(int studyDays);

    void openGroup(long teamId);

    void showStat(int postCount, int followingCount, int followerCount, int relation);

    void openProfileEdit(StudyRoomProfile profile);

    /**
     * sex is a boxed Integer, so callers may pass null.
     */
    void showInfo(Integer sex, String birthday, String area, String school, String info);

    void openNewMessage(String username);

    void showGroupName(String groupName);

    void showAvatarAndName(String avatarUrl, String name);

    void openUserPosts(String userId, String nickname);

    void openBadgeWall(String userId, String avatarUrl, String nickname);

    void openCheckins(String userId, String nickname, String avatarUrl, boolean mine);

    void showAddedToBlacklist();

    boolean createMenu(Menu menu);

    boolean onMenuItemSelected(MenuItem item);

    void setBlacklisted(boolean blacklisted);

    void showRemovedFromBlacklist();

    void setGroupVisible(boolean visible);

    void openFollowings(String userId);

    void openFollowers(String userId);

}

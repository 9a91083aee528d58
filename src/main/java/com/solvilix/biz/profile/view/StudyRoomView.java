package com.solvilix.biz.profile.view;

import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.profile.presenter.contract.StudyRoomListener;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;

/**
 * Study room overview covering stats, room details, schedule, contact, members, menu and edit
 * mode.
 */
public interface StudyRoomView extends MvpView<StudyRoomListener> {

    void showStudyDays(int studyDays);

    void showCoins(long coins);

    void showDateRange(int startYear, int startMonth, int endYear, int endMonth);

    void showProfile(StudyRoomProfile profile);

    /**
     * roomId is a boxed Integer, so callers may pass null.
     */
    void showRoomInfo(Integer roomId, String avatarUrl, String name, String provinceName, String cityName);

    void showBadge(String badgeImageUrl);

    void showRoomName(String roomName);

    void showCityAndProvince(String provinceName, String cityName);

    void showSchedule(String recordsStartTime, String recordsEndTime);

    void showContact(String address, String phonenumber, String email);

    void showMemberInfo(String avatarUrl, String username, String displayRole, boolean active);

    void refreshView();

    boolean createMenu(Menu menu);

    boolean onMenuItemSelected(MenuItem item);

    void setLoading(boolean loading);

    void dismissProgress();

    void setEditable(boolean show);

    void showCoverImage(String coverUrl);

    void showAvatar(String avatarUrl);

}

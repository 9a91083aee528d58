/*
 * Contract for the study-room profile editing screen, paired through MvpView with a
 * ProfileEditPresenter. It shows the loaded profile, provinces, cities and school suggestions,
 * passes menu creation and selection through, opens the avatar picker and receives the picked Uri,
 * and can close itself.
 */
package com.solvilix.biz.profile.view;

import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.profile.presenter.contract.ProfileEditPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomCity;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.common.model.StudyRoomProvince;

import java.util.List;

public interface StudyRoomProfileView extends MvpView<ProfileEditPresenter> {

    void showProfile(StudyRoomProfile profile);

    void showProvinces(List<StudyRoomProvince> provinces);

    boolean createMenu(Menu menu);

    boolean onMenuItemSelected(MenuItem item);

    void finishPage();

    void showSchoolSuggestions(List<String> values);

    void onAvatarPicked(Uri uri);

    void showCities(List<StudyRoomCity> cities);

    void openAvatarPicker();
}

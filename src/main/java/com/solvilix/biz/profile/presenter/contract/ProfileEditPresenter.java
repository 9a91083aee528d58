/*
 * Declares what the study-room profile editing screen needs from its presenter: school search,
 * avatar change, province and per-province city loading, input checks, and saving, with profile
 * fields passed as strings plus a city-changed flag.
 */
package com.solvilix.biz.profile.presenter.contract;

import com.solvilix.base.presenter.PresenterView;
import com.solvilix.biz.profile.presenter.StudyRoomProfileCallback;

public interface ProfileEditPresenter extends PresenterView, StudyRoomProfileCallback {

    void searchSchools(String keyword);

    void onModifyAvatarClick();

    void loadProvinces();

    void loadCities(String provinceId);

    void saveProfile(String nickname, String gender, String birthday, String cityId, String schoolName, String
            intro, String provinceId, boolean cityChanged);

    boolean validateInput(String provinceId, String cityId);

}

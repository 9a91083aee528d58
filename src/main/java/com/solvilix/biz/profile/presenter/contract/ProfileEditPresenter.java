package com.solvilix.biz.profile.presenter.contract;

import com.solvilix.base.presenter.PresenterView;
import com.solvilix.biz.profile.presenter.StudyRoomProfileCallback;

/**
 * Actions of the profile edit screen, from field edits and avatar choice through validation to
 * saving.
 */
public interface ProfileEditPresenter extends PresenterView, StudyRoomProfileCallback {

    void onNicknameChanged(String nickname);

    void onSaveClicked();

    void onCancelClicked();

    void onAvatarSelected(String path);

    void saveProfile(String nickname, String gender, String province, String city, String school, String
            career, String signature, boolean isPublic);

    boolean validateInput(String nickname, String signature);

}

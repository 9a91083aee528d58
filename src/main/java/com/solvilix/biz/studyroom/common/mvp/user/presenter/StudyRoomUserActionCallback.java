/*
 * Callbacks on the presenter side of the user list. The view turns a follow-button tap into either
 * onFollowClick or onUnfollowClick, depending on followStatus.
 */
package com.solvilix.biz.studyroom.common.mvp.user.presenter;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomUser;

public interface StudyRoomUserActionCallback extends ViewModel {
    void onAvatarClick(StudyRoomUser user);
    void onNicknameClick(StudyRoomUser user);
    void onFollowClick(StudyRoomUser user);
    void onUnfollowClick(StudyRoomUser user);
}

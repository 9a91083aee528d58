/*
 * Contract the presenter drives: updateUser redraws a changed user in the list, and showProfile
 * opens that user's profile.
 */
package com.solvilix.biz.studyroom.common.mvp.user.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomUser;
import com.solvilix.biz.studyroom.common.mvp.user.presenter.StudyRoomUserActionCallback;

public interface StudyRoomUserView extends SBMvpViewContract<StudyRoomUserActionCallback> {
    void updateUser(StudyRoomUser user);
    void showProfile(StudyRoomUser user);
}

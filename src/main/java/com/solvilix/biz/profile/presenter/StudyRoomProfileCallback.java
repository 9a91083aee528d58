/*
 * BaseView contract through which a loaded StudyRoomProfile is handed over for display.
 */
package com.solvilix.biz.profile.presenter;

import com.solvilix.biz.common.mvp.BaseView;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;

public interface StudyRoomProfileCallback extends BaseView {

    void showProfile(StudyRoomProfile profile);
}

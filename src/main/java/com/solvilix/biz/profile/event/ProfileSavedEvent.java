/*
 * Carries a saved StudyRoomProfile as a single value, set at construction and exposed only through
 * a getter.
 */
package com.solvilix.biz.profile.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;

public class ProfileSavedEvent extends BizBaseModule {

    private StudyRoomProfile profile;

    public ProfileSavedEvent(StudyRoomProfile profile) {
        this.profile = profile;
    }

    public StudyRoomProfile getProfile() {
        return profile;
    }
}

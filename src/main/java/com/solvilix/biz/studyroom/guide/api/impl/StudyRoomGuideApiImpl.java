/*
 * Backs the guide model by delegating every call to the shared StudyRoomService instance built
 * from the application context. saveProfile maps the guide's choices onto the profile update call,
 * passing null for each field the guide does not collect.
 */
package com.solvilix.biz.studyroom.guide.api.impl;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.model.SchoolPageV2;
import com.solvilix.biz.common.model.StudyLevel;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.guide.api.StudyRoomGuideApi;

import rx.Observable;

public class StudyRoomGuideApiImpl extends SBMvpSimplePresenter implements StudyRoomGuideApi {

    @Override
    public Observable<StudyLevel> getStudyLevels() {
        return StudyRoomService
                .getInstance(AppContextHolder.getContext())
                .fetchStudyLevels();
    }

    @Override
    public Observable<SchoolPageV2> searchSchools(String schoolName) {
        return StudyRoomService
                .getInstance(AppContextHolder.getContext())
                .searchSchool(schoolName);
    }

    /**
     * isGraduate is the presenter's isLastGrade flag, true when the chosen item came from the
     * last, graduate group.
     */
    @Override
    public Observable<StudyRoomProfile> saveProfile(Integer levelId, Boolean isGraduate,
                                                    Integer itemId, Integer degreeId,
                                                    String schoolName, String schoolId) {
        // When both ids are set, itemId wins. For example, itemId 5 with degreeId null sends 5,
        // and itemId null with degreeId 7 sends 7.
        return StudyRoomService
                .getInstance(AppContextHolder.getContext())
                .updateMyProfile(
                        null,
                        null,
                        null,
                        schoolName,
                        // the presenter hands the picked school's id here ("" for a school typed in)
                        schoolId,
                        levelId,
                        null,
                        isGraduate,
                        // the grade picked, or a graduate's degree
                        itemId != null ? itemId : degreeId,
                        null,
                        null,
                        true
                );
    }

    /**
     * Fetches the profile for the user id that UserPreferences keeps for this app context.
     */
    @Override
    public Observable<StudyRoomProfile> getProfile() {
        return StudyRoomService
                .getInstance(AppContextHolder.getContext())
                .fetchUserProfile(UserPreferences.getUserIdOrEmpty(AppContextHolder.getContext()));
    }
}

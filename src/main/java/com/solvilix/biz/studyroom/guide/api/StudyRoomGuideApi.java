/*
 * Model contract for the profile guide: loading study levels and the current profile, searching
 * schools by name, and saving the chosen level, grade or degree, and school.
 */
package com.solvilix.biz.studyroom.guide.api;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.common.model.SchoolPageV2;
import com.solvilix.biz.common.model.StudyLevel;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;

import rx.Observable;

/**
 * saveProfile takes both a grade item id and a degree id; the presenter sets at most one of them,
 * matching isGraduate.
 */
public interface StudyRoomGuideApi extends SBMvpModel {

    /**
     * 所有学段
     */
    Observable<StudyLevel> getStudyLevels();

    /**
     * 搜索学校
     */
    Observable<SchoolPageV2> searchSchools(String schoolName);

    /**
     * 提交数据
     */
    Observable<StudyRoomProfile> saveProfile(Integer levelId,
                                             Boolean isGraduate,
                                             Integer itemId,
                                             Integer degreeId,
                                             String schoolName,
                                             String schoolId);

    /**
     * 获取个人资料
     */
    Observable<StudyRoomProfile> getProfile();

}

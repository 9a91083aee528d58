package com.solvilix.biz.studyroom.guide.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.guide.presenter.StudyRoomGuideActions;

import java.util.List;

/**
 * Description: 自习室模块-指引页. Four steps (study level, grade, school, done), then the profile
 * is submitted.
 */
public interface StudyRoomGuideView extends SBMvpViewContract<StudyRoomGuideActions> {

    void showLevelStep(boolean animate);

    void showGradeStep(boolean animate);

    void showSchoolStep(boolean animate);

    void showDoneStep(boolean animate);

    /**
     * School names matching the text typed in the school step.
     */
    void showSchools(List<String> names);

    void showSubmitting();

    void onSubmitSuccess();

    void onSubmitError();
}

package com.solvilix.biz.exam.assistant.main.common.analysis.presenter.impl;

import com.solvilix.biz.exam.assistant.common.api.exam.model.Section;

/**
 * The analysis of one section the user answered in exercise mode (the id ExamAnalysisActivity was
 * opened with); redo answers that section again.
 */
public class UserExamPartPresenter extends ExamInfoPresenter {

    @Override
    protected boolean shows(Section section) {
        return section.id.equals(sectionId);
    }
}

/*
 * Model contract for the analysis screen: four reads, each returned as an Rx Observable. They
 * fetch an exam's parts, a part's section summaries, a full section by its own id, and an exam's
 * questionnaire. Only getSection takes no exam id.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.presenter;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ExamPart;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Section;
import com.solvilix.biz.exam.assistant.common.api.exam.model.SectionBrief;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.model.Questionnaire;

import java.util.List;

import rx.Observable;

public interface ExamAnalysisApi extends SBMvpModel {

  Observable<List<ExamPart>> getExamParts(String examId);

  Observable<List<SectionBrief>> getSectionBriefs(String examId, String partId);

  Observable<Section> getSection(String sectionId);

  Observable<Questionnaire> getQuestionnaire(String examId);
}

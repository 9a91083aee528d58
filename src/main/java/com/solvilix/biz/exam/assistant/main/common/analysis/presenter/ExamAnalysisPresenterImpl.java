/*
 * Fulfils the analysis model contract by handing each call straight to a client singleton fetched
 * with the application context. Three methods use ExamClient and getQuestionnaire uses
 * QuestionnaireClient. Nothing here caches results, picks threads or changes the returned
 * Observable, so the caller decides when it subscribes and on which scheduler. Taking the
 * application context rather than a screen's means the clients do not hold on to any one screen.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.presenter;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ExamPart;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Section;
import com.solvilix.biz.exam.assistant.common.api.exam.model.SectionBrief;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.client.QuestionnaireClient;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.model.Questionnaire;

import java.util.List;

import rx.Observable;

public class ExamAnalysisPresenterImpl extends SBMvpSimplePresenter implements ExamAnalysisApi {

  @Override
  public Observable<List<ExamPart>> getExamParts(String examId) {
    return ExamClient.getInstance(AppContextHolder.getContext()).getAllExamParts(examId);
  }

  @Override
  public Observable<List<SectionBrief>> getSectionBriefs(String examId, String partId) {
    return ExamClient.getInstance(AppContextHolder.getContext()).getSectionBriefList(examId, partId);
  }

  @Override
  public Observable<Section> getSection(String sectionId) {
    return ExamClient.getInstance(AppContextHolder.getContext()).getSection(sectionId);
  }

  @Override
  public Observable<Questionnaire> getQuestionnaire(String examId) {
    return QuestionnaireClient.getInstance(AppContextHolder.getContext()).getQuestionnaire(examId);
  }
}

/*
 * Presenter contract for the analysis screen, typed with ExamAnalysisApi as its model and
 * ExamAnalysisMvpView as its view. It lets callers load an exam's information from its metadata
 * and id, show an empty state, redo a section, and bind a view and a lifecycle source with attach
 * and detach.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.view;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.exam.assistant.main.common.analysis.presenter.ExamAnalysisApi;
import com.solvilix.biz.exam.assistant.main.common.analysis.view.ExamAnalysisMvpView;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;

public interface ExamAnalysisPresenter extends
    SBMvpPresenter<ExamAnalysisApi, ExamAnalysisMvpView> {

  void showExamInfo(ExamMetadata metadata, String examId);

  void showEmptyView();

  void setView(ExamAnalysisMvpView view);

  /** The screen whose lifecycle ends the presenter's requests. */
  void setLifecycleProvider(LifecycleProvider<ActivityEvent> provider);

  void attach();

  void detach();

  /** Answers the shown section again. */
  void redo();

}

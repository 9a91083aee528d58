package com.solvilix.biz.exam.assistant.main.common.analysis.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;

/**
 * The analysis screen as its presenter drives it: after reset, each section (showSection) is
 * followed by its questions (showAnalysis); showEmpty when nothing was answered yet.
 */
public interface ExamAnalysisMvpView extends SBMvpViewContract<ExamAnalysisView>, ExamAnalysisView {

    void showSection(String title, float score, boolean answered, ExamMetadata metadata);

    void showEmpty();
}

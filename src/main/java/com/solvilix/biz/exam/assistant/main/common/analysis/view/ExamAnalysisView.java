/*
 * View contract that receives one analysed question's label, choice, answer, note and articleId,
 * plus a reset call.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.view;

import com.solvilix.base.mvp3.ViewModel;

public interface ExamAnalysisView extends ViewModel {

  void showAnalysis(String label,
                    String choice,
                    String answer,
                    String note,
                    int articleId);

  void reset();
}

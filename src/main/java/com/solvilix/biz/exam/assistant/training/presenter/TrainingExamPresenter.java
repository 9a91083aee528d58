/*
 * Presenter contract binding TrainingExamModel to TrainingExamView, with one call that loads a
 * book's exams for a part type and page number.
 */
package com.solvilix.biz.exam.assistant.training.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.exam.assistant.training.model.TrainingExamModel;
import com.solvilix.biz.exam.assistant.training.view.TrainingExamView;

public interface TrainingExamPresenter extends SBMvpPresenter<TrainingExamModel, TrainingExamView> {

    void loadBookExams(String bookId, long exerciseBookId, int partType, int pageNumber, String examId);

}

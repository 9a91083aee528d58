/*
 * Presenter contract for the training detail screen, loading a sub-book from parent id, exercise
 * book id, part type and exam id.
 */
package com.solvilix.biz.exam.assistant.training.presenter;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.exam.assistant.training.view.TrainingDetailView;

public interface TrainingDetailPresenter extends SBMvpPresenter<SBMvpModel, TrainingDetailView> {

    void loadDetail(String bookId, long exerciseBookId, int partType, String examId);

}

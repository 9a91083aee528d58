package com.solvilix.biz.exam.assistant.training.view;

import com.solvilix.base.mvp3.ViewModel;

/**
 * The view of a training book's exam list (TrainingExamPresenter).
 */
public interface TrainingExamView extends ViewModel {
}

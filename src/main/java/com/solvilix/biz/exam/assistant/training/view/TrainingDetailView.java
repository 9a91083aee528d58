package com.solvilix.biz.exam.assistant.training.view;

import com.solvilix.base.mvp3.ViewModel;

/**
 * The view of the training detail screen (TrainingDetailPresenter): the book's header and its
 * exams.
 */
public interface TrainingDetailView extends ViewModel {
}

/*
 * View contract that displays a book's title and description.
 */
package com.solvilix.biz.exam.assistant.training.presenter;

import com.solvilix.base.mvp3.ViewModel;

public interface TrainingBookView extends ViewModel {

    void showBookInfo(String title, String description);
}

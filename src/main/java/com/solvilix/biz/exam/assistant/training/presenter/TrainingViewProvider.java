/*
 * View contract that lets a presenter look up a view by its id.
 */
package com.solvilix.biz.exam.assistant.training.presenter;

import android.view.View;

import com.solvilix.base.mvp3.ViewModel;

public interface TrainingViewProvider extends ViewModel {

    View getViewById(int viewId);
}

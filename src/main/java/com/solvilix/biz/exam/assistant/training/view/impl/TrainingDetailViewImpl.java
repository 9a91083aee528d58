package com.solvilix.biz.exam.assistant.training.view.impl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.training.presenter.TrainingBookView;
import com.solvilix.biz.exam.assistant.training.presenter.TrainingViewProvider;
import com.solvilix.biz.exam.assistant.training.view.TrainingDetailView;

/**
 * The training detail screen's header (the book's title and description) and its views by id for
 * the presenter (the exam list, the indicator).
 */
public class TrainingDetailViewImpl implements TrainingDetailView, TrainingBookView, TrainingViewProvider {

    private final Activity activity;

    public TrainingDetailViewImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showBookInfo(String title, String description) {
        ((TextView) activity.findViewById(R.id.training_detail_title)).setText(title);
        ((TextView) activity.findViewById(R.id.training_detail_description)).setText(description);
    }

    @Override
    public View getViewById(int viewId) {
        return activity.findViewById(viewId);
    }
}

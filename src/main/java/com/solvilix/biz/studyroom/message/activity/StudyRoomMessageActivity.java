/*
 * Builds the study room message screen by wiring a presenter, its view and the network model, then
 * starts a first load, and routes back presses and destruction through the presenter.
 */
package com.solvilix.biz.studyroom.message.activity;

import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.message.model.impl.StudyRoomMessageApiImpl;
import com.solvilix.biz.studyroom.message.presenter.StudyRoomMessagePresenter;
import com.solvilix.biz.studyroom.message.presenter.impl.StudyRoomMessagePresenterImpl;
import com.solvilix.biz.studyroom.message.view.StudyRoomMessageView;
import com.solvilix.biz.studyroom.message.view.impl.StudyRoomMessageViewImpl;

/**
 * 小组信息
 *
 */
public class StudyRoomMessageActivity extends SnapshotFeedbackActivity {

    private StudyRoomMessagePresenter presenter;

    private StudyRoomMessageView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_studyroom_message);

        // Model and view are attached before start, because the presenter's onStart looks up the
        // view and its page requests call getModel; refreshList comes last so the view already has
        // a load listener.
        presenter = new StudyRoomMessagePresenterImpl();
        view = new StudyRoomMessageViewImpl(this);
        presenter.setModel(new StudyRoomMessageApiImpl());
        presenter.attachView(view);
        presenter.attachScope(initScope());
        presenter.start();

        // 拉新
        presenter.refreshList();
    }

    @Override
    public void onBackPressed() {
        // Queued comments are broadcast on every back press, even one that only closes the reply
        // editor; the screen closes only when closeEditor reports that no editor was open.
        presenter.submitPendingComments();
        if (!view.closeEditor()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

}

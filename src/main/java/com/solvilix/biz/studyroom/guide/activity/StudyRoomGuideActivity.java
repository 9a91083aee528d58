/*
 * Full-screen guide screen for setting up a study profile. It wires the guide presenter to model,
 * view and scope, starts it and loads the initial data. The back key goes to the presenter first.
 */
package com.solvilix.biz.studyroom.guide.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.guide.api.impl.StudyRoomGuideApiImpl;
import com.solvilix.biz.studyroom.guide.presenter.StudyRoomGuidePresenter;
import com.solvilix.biz.studyroom.guide.presenter.impl.StudyRoomGuidePresenterImpl;
import com.solvilix.biz.studyroom.guide.view.impl.StudyRoomGuideViewImpl;

public class StudyRoomGuideActivity extends SnapshotFeedbackActivity {

    private StudyRoomGuidePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window without the status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.biz_activity_studyroom_guide);
        presenter = new StudyRoomGuidePresenterImpl();
        presenter.setModel(new StudyRoomGuideApiImpl());
        presenter.attachView(new StudyRoomGuideViewImpl(this));
        presenter.attachScope(initScope());
        presenter.start();
        presenter.loadInitialData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onBackPressed() {
        // goBack returns true when it moved back one step; on the first step it returns false and
        // the default back handling finishes the activity.
        if (!presenter.goBack()) {
            super.onBackPressed();
        }
    }

}

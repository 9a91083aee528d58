/*
 * Screen that shows answers and analysis for an exam, through a presenter chosen from the launch
 * intent. onCreate reads the metadata JSON and an optional user exam part id, then builds either
 * ExamInfoPresenter or UserExamPartPresenter. It gives that presenter its model, view and
 * lifecycle, attaches it and asks it to show the exam; onDestroy detaches it. The redo menu item
 * exists only when a part id was passed, and selecting it is handed to the presenter.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.main.common.analysis.presenter.ExamAnalysisPresenterImpl;
import com.solvilix.biz.exam.assistant.main.common.analysis.view.ExamAnalysisPresenter;
import com.solvilix.biz.exam.assistant.main.common.analysis.presenter.impl.ExamInfoPresenter;
import com.solvilix.biz.exam.assistant.main.common.analysis.presenter.impl.UserExamPartPresenter;
import com.solvilix.biz.exam.assistant.main.common.analysis.view.ExamAnalysisViewImpl;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;

/**
 * 普通问题和答案解析页面
 */
public class ExamAnalysisActivity extends SnapshotFeedbackActivity {

    private ExamAnalysisPresenter presenter;
    private String userExamPartId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_analysis);

        // These extra keys must match the ones createIntent writes.
        ExamMetadata metadata = Model.fromJson(getIntent().getStringExtra("key_metadata"), ExamMetadata.class);
        userExamPartId = getIntent().getStringExtra("key_user_exam_part_id");
        // TextUtils.isEmpty treats both a missing extra and an empty string as having no part id.
        if (TextUtils.isEmpty(userExamPartId)) {
            //没有传入userExamPartId
            presenter = new ExamInfoPresenter();
        } else {
            presenter = new UserExamPartPresenter();
        }

        // Model, view and lifecycle are all set before attach, and showExamInfo is called last,
        // once the presenter is attached.
        presenter.setModel(new ExamAnalysisPresenterImpl());
        presenter.setView(new ExamAnalysisViewImpl(this));
        presenter.setLifecycleProvider(getLifecycleProvider());
        presenter.attach();
        presenter.showExamInfo(metadata, userExamPartId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //有userExamPartId时，才展示重做按钮
        if (!TextUtils.isEmpty(userExamPartId)) {
            getMenuInflater().inflate(R.menu.biz_exam_actionbar_analysis_redo, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Every other item falls through to the superclass, which decides whether it was handled.
        if (item.getItemId() == R.id.redo && presenter != null) {
            presenter.redo();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * This screen, as the lifecycle that ends the presenter's requests.
     */
    protected LifecycleProvider<ActivityEvent> getLifecycleProvider() {
        return this;
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    /**
     * Metadata is stored as JSON by Model.toJson, and onCreate reads it back with Model.fromJson.
     * A null userExamPartId opens the screen in ExamInfoPresenter mode, without a redo button.
     */
    public static Intent createIntent(Context context, ExamMetadata metadata, String userExamPartId) {
        Intent intent = new Intent(context, ExamAnalysisActivity.class);
        intent.putExtra("key_metadata", Model.toJson(metadata));
        intent.putExtra("key_user_exam_part_id", userExamPartId);
        return intent;
    }
}

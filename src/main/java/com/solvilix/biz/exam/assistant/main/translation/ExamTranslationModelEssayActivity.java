/*
 * Loads the section for the metadata's sectionId, shows its model essay, and offers a grade button
 * that opens the grade screen with the uploaded photo URLs and the section's full score. Metadata,
 * photo URLs and the graded flag arrive as intent extras written by the protected createIntent. A
 * subclass can open another grade screen through createGradeIntent. On failure the loading
 * indicator retries the fetch, and an event bus subscription closes the screen when a
 * DefaultWritingUploadActivity event is posted.
 */
package com.solvilix.biz.exam.assistant.main.translation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Section;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.writing.module.DefaultWritingUploadActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 考试助手 - 翻译 - 范文: the section's model translation after the photos were uploaded, with the
 * way on to grading oneself against it (the photos go along). Closes once the grade is saved
 * (DefaultWritingUploadActivity event). Opened as graded, it only shows the model translation.
 * The writing part's model essay is this screen with its own grade screen.
 */
public class ExamTranslationModelEssayActivity extends SnapshotFeedbackActivity {

    /**
     * Parsed from the "exam_meta" extra; it supplies sectionId for the fetch and is passed on to
     * the grade screen.
     */
    protected WritingExamMetadata metadata;
    /**
     * Photo URLs from the "image_urls" extra, forwarded unchanged to grading.
     */
    protected List<String> imageUrls;
    private IndicatorWrapper indicator;
    /**
     * Null until the fetch succeeds; until then the grade button does nothing.
     */
    private Section section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_model_essay);
        setTitle("参考范文");
        metadata = Model.fromJson(getIntent().getStringExtra("exam_meta"), WritingExamMetadata.class);
        imageUrls = Model.fromJsonToList(getIntent().getStringExtra("image_urls"), String.class);
        // Defaults to false, so an intent without the flag shows the grade button.
        boolean graded = getIntent().getBooleanExtra("graded", false);

        View gradeButton = findViewById(R.id.model_essay_grade);
        gradeButton.setVisibility(graded ? View.GONE : View.VISIBLE);
        gradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the section has loaded, or after a failed load, are ignored because
                // the full score comes from the section.
                if (section != null) {
                    startActivity(createGradeIntent(section.totalScore));
                }
            }
        });
        indicator = (IndicatorWrapper) findViewById(R.id.model_essay_indicator);
        // Retrying from the failure state simply runs the same fetch again.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadSection();
            }
        });
        loadSection();
        // Registration lasts from creation to onDestroy, so the grade-saved event can close this
        // screen even while the grade screen is on top.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    private void loadSection() {
        indicator.showLoading();
        // The fetch runs on the io scheduler and is delivered on the main thread. The lifecycle
        // bind unsubscribes on destroy, so no callback touches the views of a destroyed screen.
        ExamClient.getInstance(this).getSection(metadata.sectionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Section>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Section>() {
                    @Override
                    public void onSuccess(Section data) {
                        // Kept so the grade button can read totalScore.
                        section = data;
                        ((TextView) findViewById(R.id.model_essay_content)).setText(data.modelEssay);
                        indicator.showContent();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // The failure view is shown first. handleException gets the first chance,
                        // and the toast shows only for errors it leaves unhandled.
                        indicator.showFailure();
                        if (!handleException(e)) {
                            showErrorToast(e.getMessage());
                        }
                    }
                });
    }

    /** The self-grade of this part, out of the section's full score. */
    protected Intent createGradeIntent(float totalScore) {
        // Subclasses override this to open their own grade screen with the same metadata, photos
        // and score.
        return ExamTranslationGradeActivity.createIntent(this, metadata, imageUrls, totalScore);
    }

    /** The grade is saved: nothing is left to do here. */
    public void onEventMainThread(DefaultWritingUploadActivity event) {
        // Any event of this type closes the screen; its content is not read.
        finish();
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata, List<String> imageUrls,
                                      boolean graded) {
        return createIntent(context, ExamTranslationModelEssayActivity.class, metadata, imageUrls, graded);
    }

    /**
     * Shared with subclasses so each can pass its own class while the extra keys stay the ones
     * onCreate reads.
     */
    protected static Intent createIntent(Context context, Class<?> screen, WritingExamMetadata metadata,
                                         List<String> imageUrls, boolean graded) {
        Intent intent = new Intent(context, screen);
        // Metadata and the URL list travel as JSON strings and are parsed back in onCreate.
        intent.putExtra("exam_meta", Model.toJson(metadata));
        intent.putExtra("image_urls", Model.toJson(imageUrls));
        intent.putExtra("graded", graded);
        return intent;
    }
}

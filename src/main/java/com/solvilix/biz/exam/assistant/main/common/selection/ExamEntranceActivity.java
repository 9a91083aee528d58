/*
 * Base screen for choosing exercise or mock mode for one exam part, with subclasses supplying how
 * each mode opens. The metadata arrives as JSON in the intent. Every resume reloads the exam part
 * whose id matches metadata.examPartId, stores it in examPart and decides whether the mock button
 * shows. The mock tap reads that stored part, so it does nothing until a load has succeeded. An
 * ExamFinishEvent on the event bus closes the screen, and the registration in onCreate is paired
 * with the unregistration in onDestroy.
 */
package com.solvilix.biz.exam.assistant.main.common.selection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ExamPart;
import com.solvilix.biz.exam.assistant.main.common.analysis.activity.ExamAnalysisActivity;
import com.solvilix.biz.exam.assistant.main.common.answersheet.activity.MockAnswerSheetActivity;
import com.solvilix.biz.exam.assistant.main.common.event.ExamFinishEvent;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class ExamEntranceActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

    /**
     * Decoded from the key_metadata extra, so the screen must be started with an intent from
     * createIntent.
     */
    protected ExamMetadata metadata;
    private View mockButton;
    private View exerciseButton;
    /**
     * Null until loadExamPart succeeds, and replaced on each later successful reload.
     */
    protected ExamPart examPart;
    private IndicatorWrapper indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_selection_entrance);
        exerciseButton = findViewById(R.id.exam_select_mode_exercise);
        mockButton = findViewById(R.id.exam_select_mode_mock);
        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        metadata = Model.fromJson(getIntent().getStringExtra("key_metadata"), ExamMetadata.class);
        mockButton.setOnClickListener(this);
        exerciseButton.setOnClickListener(this);
        // Tapping retry on the failure view repeats the same load.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadExamPart();
            }
        });
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    protected Toolbar findToolbar() {
        // openExercise runs on every exercise tap; openMockExam runs only when the loaded part has
        // no user record or a mock status other than 0 and 1.
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    protected abstract void openExercise();

    protected abstract void openMockExam();

    @Override
    public void onClick(View v) {
        if (v == exerciseButton) {
            onExerciseClicked();
        } else if (v == mockButton) {
            onMockClicked();
        }
    }

    private void onExerciseClicked() {
        openExercise();
    }

    private void onMockClicked() {
        // Status 0 opens the analysis with no section id, and status 1 opens the mock answer
        // sheet. Any other status, or no user record, goes to the subclass's openMockExam.
        if (examPart == null) {
            // Taps that arrive before the first load finishes are ignored.
            return;
        }
        if (examPart.userExampart != null && examPart.userExampart.mockStatus == 0) {
            startActivity(ExamAnalysisActivity.createIntent(this, metadata, null));
        } else if (examPart.userExampart != null && examPart.userExampart.mockStatus == 1) {
            startActivity(MockAnswerSheetActivity.createIntent(this, metadata));
        } else {
            openMockExam();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the user's mock status whenever the screen comes
        // back to the front.
        loadExamPart();
    }

    private void loadExamPart() {
        indicator.showIndicator();
        // Fetches all parts of the exam on an IO thread, splits the list into single parts and
        // keeps those whose id equals metadata.examPartId. Results are handled on the main thread,
        // and the subscription ends when the activity is destroyed.
        ExamClient.getInstance(this)
                .getAllExamParts(metadata.examId)
                .flatMap(new Func1<List<ExamPart>, Observable<ExamPart>>() {
                    @Override
                    public Observable<ExamPart> call(List<ExamPart> parts) {
                        return Observable.from(parts);
                    }
                })
                .filter(new Func1<ExamPart, Boolean>() {
                    @Override
                    public Boolean call(ExamPart part) {
                        return TextUtils.equals(part.id, metadata.examPartId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<ExamPart>() {
                    @Override
                    public void onSuccess(ExamPart examPart) {
                        handleExamPart(examPart);
                    }

                    public void handleExamPart(ExamPart examPart) {
                        ExamEntranceActivity.this.examPart = examPart;
                        // The mock button shows only when the part has a mock and the user has no
                        // record or a status other than 2. For example, hasMock true with status 2
                        // hides it, while status 0 or 1 keeps it visible and onMockClicked routes
                        // the tap.
                        boolean isExerciseMock = examPart.hasMock
                                && (examPart.userExampart == null || examPart.userExampart.mockStatus != 2);
                        mockButton.setVisibility(isExerciseMock ? View.VISIBLE : View.GONE);
                        indicator.showContent();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        indicator.showFailure();
                        // The error is toasted only when the superclass's handleException does not
                        // take it.
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    public void onEventMainThread(ExamFinishEvent event) {
        // No cancelEventDelivery here: EventBus refuses it outside a posting-thread handler, and
        // the refusal skipped the finish.
        finish();
    }

    /**
     * Stores the metadata as JSON under key_metadata, the key onCreate reads; target is the
     * concrete subclass to start.
     */
    protected static Intent createIntent(Context context,
                                         Class<?> target, ExamMetadata metadata) {
        Intent intent = new Intent(context, target);
        intent.putExtra("key_metadata", Model.toJson(metadata));
        return intent;
    }
}

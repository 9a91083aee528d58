/*
 * Loading runs as a chain. loadExam fetches the exam, and only its success calls loadParts. A
 * successful loadParts fills the part list, reveals the content and calls loadAwards with the
 * first part's id. Every request runs on the io scheduler, delivers on the main thread and is
 * dropped once the activity is destroyed. The same chain reruns on a retry from the failure
 * indicator, on each CommonUpdateEvent and on each new intent. A tapped part becomes ExamMetadata,
 * or for written parts WritingExamMetadata after its sections are fetched, and is handed to the
 * entrance activity for its type.
 */
package com.solvilix.biz.exam.assistant.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Award;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Exam;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ExamPart;
import com.solvilix.biz.exam.assistant.common.api.exam.model.SectionBrief;
import com.solvilix.biz.exam.assistant.home.adapter.AwardAdapter;
import com.solvilix.biz.exam.assistant.home.adapter.ExamPartAdapter;
import com.solvilix.biz.exam.assistant.main.common.CommonUpdateEvent;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;
import com.solvilix.biz.exam.assistant.main.listening.ExamListeningEntranceActivity;
import com.solvilix.biz.exam.assistant.main.reading.ExamReadingEntranceActivity;
import com.solvilix.biz.exam.assistant.main.translation.ExamTranslationEntranceActivity;
import com.solvilix.biz.exam.assistant.main.writing.ExamWritingEntranceActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The home of one exam in the exam assistant: its name and score, its parts with the user's
 * progress and score in each (ExamPartAdapter), and the prizes of its first part (AwardAdapter).
 * Opened by ExamAssistantLauncher (the redeem link) and, with CLEAR_TOP, from the end of the
 * listening mock exam. A part opens its entrance by its type: listening and reading (exercise or
 * mock), writing and translation (the timed written parts); it reloads when a part's data changed
 * (CommonUpdateEvent).
 */
public class ExamDetailActivity extends SnapshotFeedbackActivity {

    /**
     * Extra that carries the exam id from createIntent to onCreate.
     */
    private static final String KEY_EXAM_ID = "exam_id";

    /** A written part's time (writing or translation), in seconds. */
    private static final int WRITTEN_SECONDS = 30 * 60;

    private String examId;
    /**
     * The last exam loaded, or null until the first load succeeds; openPart and openWrittenPart
     * read its bookId and book fields.
     */
    private Exam exam;
    private IndicatorWrapper indicator;
    private TextView nameView;
    private TextView scoreView;
    /**
     * Holds the parts in server order; a click looks its part up by adapter position.
     */
    private ExamPartAdapter partAdapter;
    /**
     * Shows the awards of the first part only, refilled after each successful parts load.
     */
    private AwardAdapter awardAdapter;

    /**
     * The exam id is the only input; onCreate reads it back, and every request of this screen is
     * keyed by it.
     */
    public static Intent createIntent(Context context, String examId) {
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra(KEY_EXAM_ID, examId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_exam_detail);
        examId = getIntent().getStringExtra(KEY_EXAM_ID);

        nameView = (TextView) findViewById(R.id.exam_name);
        scoreView = (TextView) findViewById(R.id.total_score);

        RecyclerView partList = (RecyclerView) findViewById(R.id.exam_part_list);
        partList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off for this list and for the award list, so neither
        // dispatches nested scroll events itself.
        partList.setNestedScrollingEnabled(false);
        partAdapter = new ExamPartAdapter(this);
        partAdapter.setListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ExamPart part = (ExamPart) partAdapter.getItem(position);
                // A tap is ignored when there is no part at the position or the exam has not
                // loaded yet, since openPart reads fields of both.
                if (part != null && exam != null) {
                    openPart(part);
                }
            }
        });
        partList.setAdapter(partAdapter);

        RecyclerView awardList = (RecyclerView) findViewById(R.id.award_list);
        awardList.setLayoutManager(new LinearLayoutManager(this));
        awardList.setNestedScrollingEnabled(false);
        awardAdapter = new AwardAdapter(this);
        awardList.setAdapter(awardAdapter);

        indicator = (IndicatorWrapper) findViewById(R.id.indicator);
        // A retry from the failure view restarts the whole chain from the exam, not just the step
        // that failed.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadExam();
            }
        });
        loadExam();
        // Registered for the activity's lifetime; onDestroy unregisters it, so no event reaches
        // the screen after it is gone.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    /** A part's score or progress changed: show the new ones. */
    public void onEventMainThread(CommonUpdateEvent event) {
        // Reloads exam, parts and awards in full; there is no per-part refresh.
        loadExam();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Back here from a finished exam part: the scores and progress have changed.
        loadExam();
    }

    /**
     * Shows loading and fetches the exam; the indicator stays in loading until the parts arrive,
     * since only loadParts switches it to content.
     */
    private void loadExam() {
        indicator.showLoading();
        // bindUntilEvent drops the result once the activity is destroyed, so no callback touches
        // its views after that; every request here is bound the same way.
        ExamClient.getInstance(this).getExam(examId)
                .compose(this.<Exam>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<Exam>() {
                    @Override
                    public void onSuccess(Exam exam) {
                        // Stored before loadParts so that later part taps can read the book id and
                        // book fields.
                        ExamDetailActivity.this.exam = exam;
                        setTitle(exam.name);
                        nameView.setText(exam.name);
                        // The score is truncated to whole points: 87.9 shows as "87分", and a total
                        // of 0 or less shows an empty text.
                        scoreView.setText(exam.totalScore > 0 ? String.format("%d分", (int) exam.totalScore) : "");
                        loadParts();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // A failed load shows the failure view; handleException gets the error
                        // first, and the toast appears only when it did not handle it.
                        indicator.showFailure();
                        if (!handleException(e)) {
                            showErrorToast(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Runs only after the exam has loaded; it fetches every part of the exam and then the first
     * part's awards.
     */
    private void loadParts() {
        ExamClient.getInstance(this).getAllExamParts(examId)
                .compose(this.<List<ExamPart>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<List<ExamPart>>() {
                    @Override
                    public void onSuccess(List<ExamPart> parts) {
                        partAdapter.setItems(parts);
                        // Content is revealed here and not in loadExam, so the screen appears once
                        // both the exam and its parts are in.
                        indicator.showContent();
                        // With no parts there is no first part, so no awards are requested and the
                        // award list keeps its earlier items.
                        if (!parts.isEmpty()) {
                            loadAwards(parts.get(0).id);
                        }
                    }

                    @Override
                    public void onFailure(RespException e) {
                        indicator.showFailure();
                        if (!handleException(e)) {
                            showErrorToast(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Copies ids from the exam, the part and the user's record of that part into ExamMetadata,
     * then picks the entrance by partType: 1 listening, 2 reading, 3 and 4 through
     * openWrittenPart; any other type opens nothing.
     */
    private void openPart(ExamPart part) {
        ExamMetadata metadata = new ExamMetadata();
        metadata.bookId = exam.bookId;
        metadata.examId = examId;
        metadata.examTitle = part.name;
        metadata.examPartId = part.id;
        metadata.examPartType = part.partType;
        // Reads the part's userExampart, so a part needs that record to be opened.
        metadata.userExamPartId = part.userExampart.id;
        metadata.exBookListen = exam.exBookListen;
        metadata.exBookRead = exam.exBookRead;
        switch (part.partType) {
            case 1:
                startActivity(ExamListeningEntranceActivity.createIntent(this, metadata));
                break;
            case 2:
                startActivity(ExamReadingEntranceActivity.createIntent(this, metadata));
                break;
            case 3:
            // Writing (3) and translation (4) need a section id first, so they go through a
            // request instead of opening at once.
            case 4:
                openWrittenPart(part);
                break;
        }
    }

    /** Writing and translation are one written section each: its entrance opens with that section. */
    private void openWrittenPart(final ExamPart part) {
        // A blocking progress shows while the sections load; success and failure both dismiss it.
        showLoading();
        ExamClient.getInstance(this).getSectionBriefList(examId, part.id)
                .compose(this.<List<SectionBrief>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<List<SectionBrief>>() {
                    @Override
                    public void onSuccess(List<SectionBrief> sections) {
                        dismissLoading();
                        // With no sections, nothing opens and the tap only ends the loading.
                        if (sections.isEmpty()) {
                            return;
                        }
                        WritingExamMetadata metadata = new WritingExamMetadata();
                        metadata.bookId = exam.bookId;
                        // The first brief in server order is taken, and any further ones are
                        // ignored.
                        metadata.sectionId = sections.get(0).id;
                        metadata.title = part.name;
                        // Countdown in seconds: 30 × 60 = 1800, that is 30 minutes.
                        metadata.countdown = WRITTEN_SECONDS;
                        metadata.tipAudioKey = part.tipAudioKey;
                        // partType is 3 or 4 here, so anything other than 3 opens translation.
                        startActivity(part.partType == 3
                                ? ExamWritingEntranceActivity.createIntent(ExamDetailActivity.this, metadata)
                                : ExamTranslationEntranceActivity.createIntent(ExamDetailActivity.this, metadata));
                    }

                    @Override
                    public void onFailure(RespException e) {
                        dismissLoading();
                        if (!handleException(e)) {
                            showErrorToast(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Loads the awards of the given part into the award list; a failure leaves the list as it was.
     */
    private void loadAwards(String examPartId) {
        ExamClient.getInstance(this).getAwardList(examPartId)
                .compose(this.<List<Award>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<List<Award>>() {
                    @Override
                    public void onSuccess(List<Award> awards) {
                        awardAdapter.setItems(awards);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // The prizes are extra; the exam stays usable without them.
                    }
                });
    }
}

/*
 * Three intent builders set the mode. createIntent alone resumes a mock, createIntent with a time
 * ends a mock whose time is to be saved, and createExerciseIntent opens one section. isMock
 * depends only on whether a section id came. loadQuestions chains the optional status save with a
 * joint fetch of the part's section briefs and the exam's questionnaire, and keeps only the
 * questions of the chosen sections. showQuestions turns them into numbered texts and radio groups.
 * submit reads the checked buttons and posts them, in a mock also saves the final status, then
 * broadcasts an update and opens the analysis.
 */
package com.solvilix.biz.exam.assistant.main.common.answersheet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.downloader.DownloadItem;
import com.solvilix.biz.common.downloader.ItemDownloader;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Section;
import com.solvilix.biz.exam.assistant.common.api.exam.model.SectionBrief;
import com.solvilix.biz.exam.assistant.common.api.exam.model.UserExamPart;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.client.QuestionnaireClient;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.model.Questionnaire;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.model.QuestionnaireUploadData;
import com.solvilix.biz.exam.assistant.common.media.download.MediaDownloadUtils;
import com.solvilix.biz.exam.assistant.common.media.player.AudioPlayerManager;
import com.solvilix.biz.exam.assistant.common.media.player.EmptyPlayerCallback;
import com.solvilix.biz.exam.assistant.common.media.player.MediaSource;
import com.solvilix.biz.exam.assistant.main.common.CommonUpdateEvent;
import com.solvilix.biz.exam.assistant.main.common.analysis.activity.ExamAnalysisActivity;
import com.solvilix.biz.exam.assistant.main.common.event.ExamFinishEvent;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * The answer sheet of an exam part: the questions of its sections (of one section in exercise
 * mode), each with its options. In mock mode, opened when the mock's time is over, it first saves
 * the mock status 1 (answer sheet open) with the time the mock took; submitting sends the answers,
 * which the server scores, then sets the mock status 0 (done). After submitting, the analysis
 * opens (of the part for a mock, of the section for an exercise). A listening exercise plays its
 * section's audio while it is answered.
 */
public class MockAnswerSheetActivity extends SnapshotFeedbackActivity {

    /**
     * Extras written by the intent builders below; the time and the section id are each optional.
     */
    private static final String KEY_METADATA = "key_metadata";
    private static final String KEY_TIME = "key_time";
    private static final String KEY_SECTION_ID = "key_section_id";

    /**
     * Parsed from JSON in onCreate; its ids, partType, bookId and examTitle drive the requests and
     * the title here.
     */
    private ExamMetadata metadata;
    /** The seconds the mock took, or -1 when the time is not to be saved (resumed or exercise). */
    private long elapsedSeconds;
    /** The one section of an exercise; null in mock mode. */
    private String sectionId;

    private IndicatorWrapper indicator;
    private LinearLayout questionsView;
    /**
     * Null until the first successful load; submit does nothing while it is null.
     */
    private Questionnaire questionnaire;
    /**
     * questions and optionGroups share indexes: the group at i holds the options of question i.
     */
    private final List<Questionnaire.Question> questions = new ArrayList<>();
    private final List<RadioGroup> optionGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_answer_sheet);
        metadata = Model.fromJson(getIntent().getStringExtra(KEY_METADATA), ExamMetadata.class);
        // Reads -1 when the extra is absent, which skips the status save.
        elapsedSeconds = getIntent().getLongExtra(KEY_TIME, -1);
        sectionId = getIntent().getStringExtra(KEY_SECTION_ID);
        setTitle(metadata.examTitle);

        indicator = (IndicatorWrapper) findViewById(R.id.answer_sheet_indicator);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadQuestions();
            }
        });
        questionsView = (LinearLayout) findViewById(R.id.answer_sheet_questions);
        findViewById(R.id.answer_sheet_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        loadQuestions();
        // Audio plays only for a listening exercise (part type 1); a mock's sheet plays none here.
        if (!isMock() && metadata.examPartType == 1) {
            playSectionAudio();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the default player so that the section audio does not keep playing after the sheet
        // closes.
        AudioPlayerManager.getInstance().getDefaultPlayer().stop();
        super.onDestroy();
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    private boolean isMock() {
        // No section id means mock mode, since both mock intents leave it out.
        return sectionId == null;
    }

    private void loadQuestions() {
        // Each run builds the three requests anew; the status step goes first, and the sections
        // and questionnaire are fetched only once it emits.
        indicator.showLoading();
        // With a time, it saves mock status 1 with the seconds; otherwise just(null) emits a
        // single null item at once, so the chain still goes on to the fetch.
        Observable<UserExamPart> status = elapsedSeconds >= 0
                ? ExamClient.getInstance(this).updateMockStatusWithTime(metadata.userExamPartId, 1, elapsedSeconds)
                : Observable.<UserExamPart>just(null);
        final Observable<List<SectionBrief>> sections = ExamClient.getInstance(this)
                .getSectionBriefList(metadata.examId, metadata.examPartId);
        final Observable<Questionnaire> sheet = QuestionnaireClient.getInstance(this).getQuestionnaire(metadata.examId);
        // flatMap runs only after the status step succeeds; a failure there ends the chain before
        // any questions load.
        status.flatMap(new Func1<UserExamPart, Observable<Questionnaire>>() {
            @Override
            public Observable<Questionnaire> call(UserExamPart part) {
                // The time is saved once; a retry after a failure further on does not send it again.
                elapsedSeconds = -1;
                // zip emits once both the part's section briefs and the whole exam questionnaire
                // are in.
                return Observable.zip(sections, sheet, new Func2<List<SectionBrief>, Questionnaire, Questionnaire>() {
                    @Override
                    public Questionnaire call(List<SectionBrief> briefs, Questionnaire questionnaire) {
                        // Collects the ids of the sections to show: every section of the part in a
                        // mock, only sectionId in an exercise. Example: briefs s1 and s2 with
                        // sectionId s2 keep only s2.
                        Set<String> ids = new HashSet<>();
                        for (SectionBrief brief : briefs) {
                            if (isMock() || brief.id.equals(sectionId)) {
                                ids.add(brief.id);
                            }
                        }
                        List<Questionnaire.Question> mine = new ArrayList<>();
                        // Questions whose section is not in the set, such as those of other parts,
                        // are dropped, and the questionnaire's order is kept.
                        for (Questionnaire.Question question : questionnaire.questions) {
                            if (ids.contains(question.sectionId)) {
                                mine.add(question);
                            }
                        }
                        // The filtered list replaces the questionnaire's own, so showQuestions and
                        // submit see only these questions.
                        questionnaire.questions = mine;
                        return questionnaire;
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Questionnaire>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Questionnaire>() {
                    @Override
                    public void onSuccess(Questionnaire data) {
                        // The sheet's views are built first, and only then is the content
                        // revealed.
                        showQuestions(data);
                        indicator.showContent();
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

    /** Downloads the section's audio into the exam book's folder, then plays it. */
    private void playSectionAudio() {
        // Fetches the section for its audio key and URLs; the target path is the one
        // MediaDownloadUtils gives for this book and key.
        ExamClient.getInstance(this).getSection(sectionId)
                .flatMap(new Func1<Section, Observable<List<DownloadItem>>>() {
                    @Override
                    public Observable<List<DownloadItem>> call(Section section) {
                        String path = MediaDownloadUtils.getAudioFile(metadata.bookId, section.audioKey).getAbsolutePath();
                        // The single download item pairs that local path with the section's audio
                        // URLs.
                        return ItemDownloader.download(new DownloadItem(path, section.audioUrls), null, "", 2);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<DownloadItem>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<DownloadItem>>() {
                    @Override
                    public void onSuccess(List<DownloadItem> items) {
                        // Plays the path of the first item, the only one requested, as a
                        // local-file MediaSource.
                        AudioPlayerManager.getInstance().getDefaultPlayer()
                                .play(new MediaSource(items.get(0).getPath()), 0, 0, new EmptyPlayerCallback());
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // A download failure only shows a toast; the questions can still be
                        // answered.
                        showErrorToast("音频下载错误，请再试一次");
                    }
                });
    }

    /**
     * Rebuilds the whole sheet: the old views and both index lists are cleared first, so a reload
     * never doubles the questions.
     */
    private void showQuestions(Questionnaire data) {
        questionnaire = data;
        questions.clear();
        optionGroups.clear();
        questionsView.removeAllViews();
        for (int i = 0; i < data.questions.size(); i++) {
            Questionnaire.Question question = data.questions.get(i);
            TextView content = new TextView(this);
            // Numbering starts at 1 over the filtered list, so the third question shows as "3. …".
            content.setText(String.format(Locale.US, "%d. %s", i + 1, question.content));
            // The padding values are pixels: 24 above the question text and 8 below it.
            content.setPadding(0, 24, 0, 8);
            questionsView.addView(content);
            RadioGroup group = new RadioGroup(this);
            for (int j = 0; j < question.options.size(); j++) {
                RadioButton option = new RadioButton(this);
                // Each button needs its own id, because the RadioGroup tracks and reports the
                // checked button by its id.
                option.setId(View.generateViewId());
                // The tag keeps the option index, which is what gets sent: the button labelled
                // "C." has tag 2.
                option.setTag(j);
                option.setText(String.format(Locale.US, "%c. %s", (char) ('A' + j), question.options.get(j)));
                group.addView(option);
            }
            questionsView.addView(group);
            questions.add(question);
            optionGroups.add(group);
        }
    }

    /** The chosen option of each answered question; questions left blank are not sent. */
    private QuestionnaireUploadData collectAnswers() {
        QuestionnaireUploadData data = new QuestionnaireUploadData();
        data.answers = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            RadioGroup group = optionGroups.get(i);
            // With nothing checked the group reports -1, findViewById then returns null, and the
            // question is skipped.
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            if (checked != null) {
                QuestionnaireUploadData.Answer answer = new QuestionnaireUploadData.Answer();
                answer.questionId = questions.get(i).id;
                // The tag was set as an Integer index in showQuestions, so the cast holds.
                answer.option = (Integer) checked.getTag();
                data.answers.add(answer);
            }
        }
        return data;
    }

    private void submit() {
        // Submit taps before the questions have loaded are ignored.
        if (questionnaire == null) {
            return;
        }
        final QuestionnaireUploadData answers = collectAnswers();
        // An exercise needs at least one answer; a mock is handed in as it is.
        if (!isMock() && answers.answers.isEmpty()) {
            showWarningToast("请先作答");
            return;
        }
        // One blocking progress covers both server steps of a mock.
        showLoading();
        QuestionnaireClient.getInstance(this).createUserProject(questionnaire.id, answers)
                .flatMap(new Func1<Questionnaire.UserProject, Observable<Questionnaire.UserProject>>() {
                    @Override
                    public Observable<Questionnaire.UserProject> call(final Questionnaire.UserProject project) {
                        // An exercise passes the scored project straight through.
                        if (!isMock()) {
                            return Observable.just(project);
                        }
                        // A mock then sets status 0 and passes the same project on, so success
                        // fires only after both calls succeed.
                        return ExamClient.getInstance(MockAnswerSheetActivity.this)
                                .updateMockStatus(metadata.userExamPartId, 0)
                                .map(new Func1<UserExamPart, Questionnaire.UserProject>() {
                                    @Override
                                    public Questionnaire.UserProject call(UserExamPart part) {
                                        return project;
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Questionnaire.UserProject>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Questionnaire.UserProject>() {
                    @Override
                    public void onSuccess(Questionnaire.UserProject project) {
                        dismissLoading();
                        // The score shows with one decimal: 72.5 shows as 72.5, and 72 shows as
                        // 72.0.
                        showSuccessToast(String.format(Locale.US, "提交成功，得分%.1f", project.score));
                        // Lets listeners such as ExamDetailActivity reload their scores and
                        // progress.
                        EventBusHelper.post(new CommonUpdateEvent());
                        if (isMock()) {
                            // The mock is over: its entrance closes, the analysis opens in its place.
                            EventBusHelper.post(new ExamFinishEvent());
                        }
                        // sectionId is passed as it is: null for a mock, the exercise's section
                        // otherwise.
                        startActivity(ExamAnalysisActivity.createIntent(MockAnswerSheetActivity.this, metadata, sectionId));
                        // The sheet closes, so back does not return to a sheet that was already
                        // submitted.
                        finish();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // On failure the sheet keeps its choices, so the user can submit again.
                        dismissLoading();
                        if (!handleException(e)) {
                            showErrorToast(e.getMessage());
                        }
                    }
                });
    }

    /** Resumes a mock's answer sheet (its time already saved). */
    public static Intent createIntent(Context context, ExamMetadata metadata) {
        Intent intent = new Intent(context, MockAnswerSheetActivity.class);
        // The metadata travels as JSON and is parsed back with Model.fromJson in onCreate.
        intent.putExtra(KEY_METADATA, Model.toJson(metadata));
        return intent;
    }

    /** The answer sheet at the end of a mock that took elapsedSeconds. */
    public static Intent createIntent(Context context, ExamMetadata metadata, long elapsedSeconds) {
        Intent intent = createIntent(context, metadata);
        // A time of 0 or more makes loadQuestions save it along with mock status 1.
        intent.putExtra(KEY_TIME, elapsedSeconds);
        return intent;
    }

    /** The questions of one section, answered in exercise mode. */
    public static Intent createExerciseIntent(Context context, ExamMetadata metadata, String sectionId) {
        Intent intent = createIntent(context, metadata);
        // No time extra is added, so elapsedSeconds reads -1 and an exercise never saves a mock
        // status.
        intent.putExtra(KEY_SECTION_ID, sectionId);
        return intent;
    }
}

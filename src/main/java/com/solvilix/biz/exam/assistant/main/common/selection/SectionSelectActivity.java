/*
 * Base screen that lists the sections of one exam part, with the user's score for each, and opens
 * the section that is tapped. loadSections runs two requests together. One finds the matching exam
 * part and, when its mock status is -1, first changes that status to 2 on the server. The other
 * fetches every section in order and turns each into a list item. Opening a section fetches it
 * again: a section with a user record opens the analysis screen, and otherwise the subclass's
 * startExercise runs.
 */
package com.solvilix.biz.exam.assistant.main.common.selection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ExamPart;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Section;
import com.solvilix.biz.exam.assistant.common.api.exam.model.SectionBrief;
import com.solvilix.biz.exam.assistant.common.api.exam.model.UserExamPart;
import com.solvilix.biz.exam.assistant.main.common.CommonUpdateEvent;
import com.solvilix.biz.exam.assistant.main.common.analysis.activity.ExamAnalysisActivity;
import com.solvilix.biz.exam.assistant.main.common.selection.intro.ExerciseIntroAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class SectionSelectActivity extends SnapshotFeedbackActivity {

    /**
     * Decoded from the metadata extra written by createIntent; it supplies examId, examPartId and
     * userExamPartId for the requests.
     */
    protected ExamMetadata metadata;
    private IndicatorWrapper indicator;
    private ExerciseIntroAdapter adapter;
    /**
     * Filled in the same order as the adapter items built in loadSections, so an adapter position
     * is also an index here.
     */
    private List<Section> sections = new ArrayList<Section>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_selection_choose_section);

        metadata = Model.fromJson(getIntent().getStringExtra("metadata"), ExamMetadata.class);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(metadata.examTitle);
        }
        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadSections();
            }
        });

        // The dimension is read once and reused as a bottom gap under every list row.
        final int margin = (int) getResources().getDimension(R.dimen.margin8);
        RecyclerView examSectionList = (RecyclerView) findViewById(R.id.exercise_select_section_recycler_view);
        examSectionList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, margin);
            }
        });
        examSectionList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExerciseIntroAdapter(this);
        adapter.setListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards taps that land while the list is reloading: loadSections empties sections
                // at once, but the adapter keeps its old items until the new load succeeds.
                if (position < 0 || position >= sections.size()) {
                    return;
                }
                openSection(sections.get(position).id);
            }
        });
        examSectionList.setAdapter(adapter);

        loadSections();
    }


    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    /**
     * Called with the id of a tapped section that has no user record.
     */
    protected abstract void startExercise(String sectionId);

    private void openSection(String sectionId) {
        // The loading overlay is dismissed in both outcomes before anything else runs.
        showLoading();
        // The section is fetched again, so the choice below uses the server's current user record
        // rather than the copy held in sections.
        ExamClient.getInstance(this).getSection(sectionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Section>() {
                    @Override
                    public void onSuccess(Section section) {
                        dismissLoading();
                        // A section with a user record opens the analysis for that section id; one
                        // without a record starts the subclass's exercise.
                        if (section.userSection != null) {
                            startActivity(ExamAnalysisActivity.createIntent(SectionSelectActivity.this, metadata, section.id));
                        } else {
                            startExercise(section.id);
                        }
                    }

                    @Override
                    public void onFailure(RespException e) {
                        dismissLoading();
                        if (!handleException(e)) {
                            toast(e.getMessage());
                        }
                    }
                });
    }

    private void loadSections() {
        // Emptying sections first turns item taps into no-ops until the new list arrives.
        sections.clear();
        indicator.showIndicator();
        // Each call collects into its own list, so a retry cannot mix with sections from an
        // earlier attempt; sections is replaced with this list only on success.
        final List<Section> loaded = new ArrayList<Section>();
        // zip pairs the status emission with the full item list. The combiner drops the status
        // value, so that stream serves only to find the part and, when needed, update its status
        // before the items show.
        Observable.zip(
                ExamClient.getInstance(this)
                        .getAllExamParts(metadata.examId)
                        .flatMap(new Func1<List<ExamPart>, Observable<ExamPart>>() {
                            @Override
                            public Observable<ExamPart> call(List<ExamPart> examParts) {
                                return Observable.from(examParts);
                            }
                        })
                        .filter(new Func1<ExamPart, Boolean>() {
                            @Override
                            public Boolean call(ExamPart examPart) {
                                return TextUtils.equals(examPart.id, metadata.examPartId);
                            }
                        })
                        .flatMap(new Func1<ExamPart, Observable<UserExamPart>>() {
                            @Override
                            public Observable<UserExamPart> call(ExamPart examPart) {
                                // Status -1 is moved to 2 on the server through userExamPartId.
                                // Any other status, or no user record, passes through unchanged,
                                // and a missing record is passed on as null.
                                if (examPart.userExampart != null && examPart.userExampart.mockStatus == -1) {
                                    return ExamClient.getInstance(SectionSelectActivity.this)
                                            .updateMockStatus(metadata.userExamPartId, 2);
                                } else {
                                    return Observable.just(examPart.userExampart);
                                }
                            }
                        }),
                ExamClient.getInstance(this)
                        .getSectionBriefList(metadata.examId, metadata.examPartId) //sections
                        .flatMap(new Func1<List<SectionBrief>, Observable<SectionBrief>>() {
                            @Override
                            public Observable<SectionBrief> call(List<SectionBrief> sectionBriefs) {
                                return Observable.from(sectionBriefs);
                            }
                        })
                        .concatMap(new Func1<SectionBrief, Observable<Section>>() {
                            @Override
                            public Observable<Section> call(SectionBrief sectionBrief) {
                                return ExamClient.getInstance(SectionSelectActivity.this).getSection(sectionBrief.id);
                            }
                        })
                        .doOnNext(new Action1<Section>() {
                            @Override
                            public void call(Section section) {
                                loaded.add(section);
                            }
                        })
                        .map(new Func1<Section, ExerciseIntroAdapter.ExerciseIntroItem>() {
                            @Override
                            public ExerciseIntroAdapter.ExerciseIntroItem call(Section s) {
                                ExerciseIntroAdapter.ExerciseIntroItem introItem = new ExerciseIntroAdapter.ExerciseIntroItem();
                                introItem.title = s.name;
                                // A section counts as correct when it has a user record and then
                                // shows that record's score; otherwise the score is 0.
                                introItem.correct = s.userSection != null;
                                introItem.score = introItem.correct ? s.userSection.score : 0;
                                return introItem;
                            }
                        })
                        .toList()
                ,
                new Func2<UserExamPart, List<ExerciseIntroAdapter.ExerciseIntroItem>, List<ExerciseIntroAdapter.ExerciseIntroItem>>() {
                    @Override
                    public List<ExerciseIntroAdapter.ExerciseIntroItem> call(UserExamPart userExamPart, List<ExerciseIntroAdapter.ExerciseIntroItem> exerciseIntroItems) {
                        return exerciseIntroItems;
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<ExerciseIntroAdapter.ExerciseIntroItem>>() {
                    @Override
                    public void onSuccess(List<ExerciseIntroAdapter.ExerciseIntroItem> introItems) {
                        indicator.showContent();
                        // Posts a CommonUpdateEvent after the list loads so subscribers can
                        // refresh.
                        EventBusHelper.post(new CommonUpdateEvent());
                        sections = loaded;
                        adapter.setItems(introItems);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        indicator.showFailure();
                        // Errors that handleException does not take are shown as a toast with
                        // their message.
                        if (!handleException(e)) {
                            toast(e.getMessage());
                        }
                    }
                });
    }

    /**
     * The metadata travels as JSON under the metadata key that onCreate reads; target is the
     * concrete subclass.
     */
    protected static Intent createIntent(Context context,
                                         Class<?> target,
                                         ExamMetadata metadata) {
        Intent intent = new Intent(context, target);
        intent.putExtra("metadata", Model.toJson(metadata));
        return intent;
    }
}

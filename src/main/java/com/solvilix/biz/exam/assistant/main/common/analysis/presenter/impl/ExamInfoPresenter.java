/*
 * showExamInfo loads the part's section briefs, fetches each full section one after another, and
 * zips the resulting list with the exam's questionnaire. show then walks the sections in order and
 * matches questions to each one by section id. Subclasses narrow what appears by overriding shows,
 * as UserExamPartPresenter does. The metadata and section id of the last request are kept, so the
 * failure retry and redo rerun the same load. redo clears the answered sections among those last
 * shown and then reloads.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.presenter.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Section;
import com.solvilix.biz.exam.assistant.common.api.exam.model.SectionBrief;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.model.Questionnaire;
import com.solvilix.biz.exam.assistant.main.common.analysis.presenter.ExamAnalysisApi;
import com.solvilix.biz.exam.assistant.main.common.analysis.view.ExamAnalysisMvpView;
import com.solvilix.biz.exam.assistant.main.common.analysis.view.ExamAnalysisPresenter;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * The analysis of a whole exam part (the mock exam's): every section of the part with the user's
 * score, and under each section its questions with the user's choice, the right answer and the
 * note. A part with no answered section shows the empty view.
 */
public class ExamInfoPresenter extends SBMvpGenericPresenter<ExamAnalysisApi, ExamAnalysisMvpView>
        implements ExamAnalysisPresenter {

    /**
     * Set through setLifecycleProvider; every request binds to it and stops at DESTROY, so it must
     * be set before showExamInfo or redo run.
     */
    private LifecycleProvider<ActivityEvent> lifecycleProvider;
    private ExamMetadata metadata;
    /** The sections shown last, so redo knows what to answer again. */
    private final List<Section> shownSections = new ArrayList<>();
    /**
     * The section id from the last showExamInfo; it is protected so that subclasses can test
     * sections against it in shows.
     */
    protected String sectionId;

    @Override
    public void setView(ExamAnalysisMvpView view) {
        attachView(view);
    }

    @Override
    public void setLifecycleProvider(LifecycleProvider<ActivityEvent> provider) {
        this.lifecycleProvider = provider;
    }

    @Override
    public void attach() {
        start();
    }

    @Override
    public void detach() {
        destroy();
    }

    @Override
    protected void onStart() {
        // The retry reuses the last metadata and section id, so it only works after showExamInfo
        // has run once.
        view().setOnHandleFailureListener(new SBMvpViewContract.FailureHandler() {
            @Override
            public void onHandleFailure() {
                showExamInfo(metadata, sectionId);
            }
        });
    }

    /** Whether the analysis shows this section; the whole part shows all of them. */
    protected boolean shows(Section section) {
        return true;
    }

    @Override
    public void showExamInfo(final ExamMetadata metadata, String sectionId) {
        // Stored first, so that the retry and redo can repeat this exact request.
        this.metadata = metadata;
        this.sectionId = sectionId;
        view().showLoading();
        final ExamAnalysisApi model = getModel();
        // Flattens the brief list into single briefs and fetches each full section; concatMap
        // keeps the briefs' order, and toList gathers the sections into one list.
        Observable<List<Section>> sections = model.getSectionBriefs(metadata.examId, metadata.examPartId)
                .flatMap(new Func1<List<SectionBrief>, Observable<SectionBrief>>() {
                    @Override
                    public Observable<SectionBrief> call(List<SectionBrief> briefs) {
                        return Observable.from(briefs);
                    }
                })
                .concatMap(new Func1<SectionBrief, Observable<Section>>() {
                    @Override
                    public Observable<Section> call(SectionBrief brief) {
                        return model.getSection(brief.id);
                    }
                })
                .toList();
        // zip emits once, when both the section list and the questionnaire are in; if either
        // fails, onFailure runs and nothing is shown.
        Observable.zip(sections, model.getQuestionnaire(metadata.examId),
                new Func2<List<Section>, Questionnaire, Object[]>() {
                    @Override
                    public Object[] call(List<Section> sections, Questionnaire questionnaire) {
                        return new Object[]{sections, questionnaire};
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycleProvider.<Object[]>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Object[]>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object[] data) {
                        // Unpacks the pair built in the zip: index 0 holds the sections and index
                        // 1 the questionnaire.
                        show((List<Section>) data[0], (Questionnaire) data[1]);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view().showError();
                        view().showToast(e.getMessage());
                    }
                });
    }

    /**
     * Rebuilds the view from scratch: reset clears the old rows, then each shown section is added
     * followed by its matched questions.
     */
    private void show(List<Section> sections, Questionnaire questionnaire) {
        ExamAnalysisMvpView view = view();
        view.reset();
        shownSections.clear();
        // number counts every matched question, answered or not, so labels run on across sections.
        // If the first section is unanswered with 3 questions, the next section's first question
        // is labelled "4. ".
        int number = 0;
        for (Section section : sections) {
            if (!shows(section)) {
                continue;
            }
            shownSections.add(section);
            // A section counts as answered when it has a userSection; only then is its score
            // shown, otherwise 0.
            boolean answered = section.userSection != null;
            view.showSection(section.name, answered ? section.userSection.score : 0, answered, metadata);
            for (Questionnaire.Question question : questionnaire.questions) {
                // Every question is checked against each shown section, so a question whose
                // section id matches no shown section never appears.
                if (!section.id.equals(question.sectionId)) {
                    continue;
                }
                number++;
                // Questions of unanswered sections are counted but not sent to the view, which
                // leaves that section's question list empty.
                if (answered) {
                    view.showAnalysis(number + ". ", letter(question.userOption), letter(question.answer),
                            question.note, question.articleId);
                }
            }
        }
        // Content is shown first; the empty view is added after it only when no shown section has
        // an answer, which includes the case where no section was shown at all.
        view.showContent();
        boolean anyAnswered = false;
        for (Section section : shownSections) {
            anyAnswered |= section.userSection != null;
        }
        if (!anyAnswered) {
            showEmptyView();
        }
    }

    /** Option 0 is A, 1 is B…; no option (not answered) is an empty text. */
    private static String letter(Integer option) {
        // Example: option 2 gives 'A' + 2 = 'C'.
        return option == null ? "" : String.valueOf((char) ('A' + option));
    }

    @Override
    public void showEmptyView() {
        view().showEmpty();
    }

    /**
     * Clears the user's answers in the shown sections on the server, then shows them again (now
     * unanswered), so they can be answered anew from the section list.
     */
    @Override
    public void redo() {
        // Builds one redo request per answered section among those last shown; unanswered sections
        // have no userSection to clear.
        List<Observable<JsonElement>> redos = new ArrayList<>();
        for (Section section : shownSections) {
            if (section.userSection != null) {
                redos.add(ExamClient.getInstance(AppContextHolder.getContext()).redoSection(section.userSection.id));
            }
        }
        // With nothing answered there is no request, no progress and no reload.
        if (redos.isEmpty()) {
            return;
        }
        view().showProgress();
        // concat runs the redo requests one after another; toList emits once all of them have
        // succeeded, and the first failure ends the chain.
        Observable.concat(Observable.from(redos)).toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycleProvider.<List<JsonElement>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<JsonElement>>() {
                    @Override
                    public void onSuccess(List<JsonElement> data) {
                        view().dismissProgress();
                        view().showToast("可以重新作答了");
                        // Reloads with the same arguments, so the cleared sections now show as
                        // unanswered.
                        showExamInfo(metadata, sectionId);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view().dismissProgress();
                        view().showToast(e.getMessage());
                        // Reloads after a failure too, since the redos that ran before it may
                        // already have cleared their sections.
                        showExamInfo(metadata, sectionId);
                    }
                });
    }

    private ExamAnalysisMvpView view() {
        return getView(ExamAnalysisMvpView.class);
    }
}

/*
 * Sections arrive one at a time from the presenter. showSection appends a row and an empty
 * question list at the same index, and showAnalysis appends to the list of the latest section. A
 * tap on a row opens the question list at that index, together with the metadata from the last
 * section shown.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.main.common.analysis.activity.ExamAnalysisListActivity;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.selection.intro.ExerciseIntroAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The analysis screen: one row per section with the user's score; tapping an answered section
 * opens the list of its questions (ExamAnalysisListActivity).
 */
public class ExamAnalysisViewImpl extends SBMvpView<ExamAnalysisView> implements ExamAnalysisMvpView {

    private final ExerciseIntroAdapter adapter;
    private final View emptyView;
    /**
     * rows and questions share indexes: the questions of row i are questions.get(i).
     */
    private final List<ExerciseIntroAdapter.ExerciseIntroItem> rows = new ArrayList<>();
    private final List<List<ExamAnalysisListActivity.Data>> questions = new ArrayList<>();
    /**
     * Taken from the latest showSection call and passed to each question list that is opened.
     */
    private ExamMetadata metadata;

    public ExamAnalysisViewImpl(Activity activity) {
        super(activity);
        emptyView = activity.findViewById(R.id.exam_analysis_empty);
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.exam_analysis_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ExerciseIntroAdapter(activity);
        adapter.setListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps outside the lists, or on a section with no questions such as an unanswered
                // one, open nothing.
                if (position < 0 || position >= questions.size() || questions.get(position).isEmpty()) {
                    return;
                }
                getActivity().startActivity(ExamAnalysisListActivity.createIntent(getActivity(),
                        questions.get(position), metadata));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getIndicatorId() {
        return R.id.exam_analysis_indicator_wrapper;
    }

    @Override
    public void reset() {
        // Both lists are cleared together so that their indexes stay aligned.
        rows.clear();
        questions.clear();
        emptyView.setVisibility(View.GONE);
        adapter.setItems(new ArrayList<ExerciseIntroAdapter.ExerciseIntroItem>());
    }

    @Override
    public void showSection(String title, float score, boolean answered, ExamMetadata metadata) {
        this.metadata = metadata;
        ExerciseIntroAdapter.ExerciseIntroItem item = new ExerciseIntroAdapter.ExerciseIntroItem();
        item.title = title;
        item.score = score;
        item.correct = answered;
        rows.add(item);
        questions.add(new ArrayList<ExamAnalysisListActivity.Data>());
        // The adapter gets a copy of all rows so far, so later additions to rows do not change its
        // list until the next setItems.
        adapter.setItems(new ArrayList<>(rows));
    }

    @Override
    public void showAnalysis(String label, String choice, String answer, String note, int articleId) {
        // Must follow a showSection call: it adds to the last section's list, and with no section
        // yet the get fails.
        questions.get(questions.size() - 1).add(new ExamAnalysisListActivity.Data(label, choice, answer, note, articleId));
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }
}

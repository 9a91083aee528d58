/*
 * Presents a banked-cloze exercise in which several questions share one bank of options. The first
 * question's options are laid out in a three-column grid, and a click reports the current
 * question's id with the clicked option's id. refresh shows, for each option, the state of
 * whichever question picked it. It relies on ExerciseItem.setQuestions to store the questions
 * before bindQuestions and refresh run.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;
import android.support.v7.widget.GridLayout;

import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.PanelOptionView;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

public class BankedClozeView extends ExerciseItem {
    private GridLayout container;
    private ArrayList<PanelOptionView> optionViews = new ArrayList<PanelOptionView>();

    /**
     * Kept here because the QuestionItem constructor receives the listener without storing it.
     */
    private OnOptionSelectedListener listener;

    public BankedClozeView(Context context, OnOptionSelectedListener listener) {
        super(context, listener);
        this.listener = listener;
        // The lookup runs after super returns, because the QuestionItem constructor is what
        // inflates this layout into the root.
        if (getRootView() != null) {
            container = (GridLayout) getRootView().findViewById(R.id.apq_banked_cloze_container);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_apq_banked_cloze;
    }

    @Override
    protected void bindQuestions(List<QuizQuestion> questions) {
        // Only the first question's choices build the bank, and refresh indexes the other
        // questions' choices by the same positions. An empty list makes get(0) throw.
        if (questions != null) {
            QuizQuestion q = questions.get(0);
            if (q != null) {
                List<QuizChoice> options = q.getChoices();
                for (int i = 0; i < options.size(); i++) {
                    final QuizChoice o = options.get(i);
                    // Row is i/3 and column i%3 with weight 1, giving three equal columns; for
                    // example the fifth option, i=4, lands in row 1, column 1.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        GridLayout.spec(i/3), GridLayout.spec(i%3, 1.0F));
                    PanelOptionView ov = new PanelOptionView(context, container, params, 35);
                    ov.bindOption(o);
                    ov.setOnOptionClickListener(new PanelOptionView.OnOptionClickListener() {
                        @Override
                        public void onOptionClick(PanelOptionView v) {
                            // getQuestion() is read at click time, so the reported id belongs to
                            // whichever question setQuestion last made current, not necessarily
                            // the first.
                            if (listener != null) {
                                listener.onOptionSelected(BankedClozeView.this, getQuestion().getId(), v.getOption().getId());
                            }
                        }
                    });
                    optionViews.add(ov);
                }
            }
        }
    }

    @Override
    public void refresh() {
        if (getQuestions() != null) {
            // For option j each question's j-th choice is bound in turn, so with no question
            // selecting it the view ends up showing the last question's choice. Example: with
            // three questions where only the second selected option j, it binds question one's
            // choice, then question two's, then stops. Every question must have more than j
            // choices, or get(j) throws.
            for (int j=0 ;j< optionViews.size(); j++) {
                PanelOptionView ov = optionViews.get(j);
                // an option keeps the state of the first question that selected it
                for (QuizQuestion q: getQuestions()) {
                    QuizChoice o = q.getChoices().get(j);

                    ov.bindOptionWithAnswer(o, false);
                    if (o.isSelected()) {
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Lets the user answer an insert-text question. Its choices fill a two-column grid, and each click
 * forwards the current question's id and the clicked option's id to the listener. refresh rebinds
 * every choice to its view by position, and the views' shown selection changes only through
 * refresh.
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

public class InsertTextView extends ChoicePanelBase {
    private GridLayout optionContainer;
    private ArrayList<PanelOptionView> optionViews = new ArrayList<PanelOptionView>();
    /**
     * Kept for the click handlers created in bindParagraph.
     */
    private OnOptionSelectedListener optionSelectedListener;


    public InsertTextView(Context context, OnOptionSelectedListener listener) {
        super(context, listener);
        optionSelectedListener = listener;
        // The lookup runs only after the superclass constructor has inflated the layout returned
        // by getLayoutId.
        if (getRootView() != null) {
            optionContainer = (GridLayout) getRootView().findViewById(R.id.apq_insert_text_option_container);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_apq_insert_text;
    }

    @Override
    protected void bindParagraph(QuizQuestion question) {
        if (question != null) {
            List<QuizChoice> options = question.getChoices();
            for (int i = 0; i<options.size(); i++) {
                final QuizChoice o = options.get(i);
                // Same two-column placement as the cloze views: choice i goes to row i/2, column
                // i%2, so choice 5 sits at row 2, column 1.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i/2), GridLayout.spec(i%2, 1.0F));
                PanelOptionView ov = new PanelOptionView(context, optionContainer, params, 33);
                ov.bindOption(o);
                ov.setOnOptionClickListener(new PanelOptionView.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(PanelOptionView v) {
                        // Clicks are dropped when no listener was given, and the question id is
                        // taken from getQuestion() when the click happens.
                        if (optionSelectedListener != null) {
                            optionSelectedListener.onOptionSelected(InsertTextView.this, getQuestion().getId(), v.getOption().getId());
                        }
                    }
                });
                optionViews.add(ov);
            }
        }
    }

    /**
     * Passes false as the second argument, where the analysis views pass true. Views and choices
     * are matched by index, so a question with more choices than were bound makes optionViews.get
     * throw.
     */
    @Override
    public void refresh() {
        if (getQuestion() != null) {
            int i = 0;
            for (QuizChoice o : getQuestion().getChoices()) {
                PanelOptionView ov = optionViews.get(i);
                ov.bindOptionWithAnswer(o, false);
                i++;
            }
        }
    }
}

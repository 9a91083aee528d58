/*
 * Lets the user match a question to a paragraph. Each choice becomes a cell in a three-column
 * grid, labelled with a fixed prefix plus its code. A click forwards the current question's id and
 * the option's id to the listener, and refresh rebinds choices to cells by position.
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

public class ParagraphMatchingView extends ChoicePanelBase {
    private GridLayout optionContainer;
    private ArrayList<PanelOptionView> optionViews = new ArrayList<PanelOptionView>();
    /**
     * Stored for the click handlers, which check it for null before calling.
     */
    private OnOptionSelectedListener optionSelectedListener;


    public ParagraphMatchingView(Context context, OnOptionSelectedListener listener) {
        super(context, listener);
        optionSelectedListener = listener;
        if (getRootView() != null) {
            optionContainer = (GridLayout) getRootView().findViewById(R.id.apq_paragraph_info_matching_option_container);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_apq_paragraph_info_matching;
    }

    @Override
    protected void bindParagraph(QuizQuestion question) {
        if (question != null) {
            if (question == null) {
                return;
            }
            List<QuizChoice> options = question.getChoices();
            for (int i=0; i < options.size(); i++) {
                final QuizChoice o = options.get(i);

                // Three equal-weight columns: row i/3, column i%3; with seven choices, the seventh
                // (i=6) starts row 2 at column 0.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i/3), GridLayout.spec(i%3, 1.0F));
                PanelOptionView ov = new PanelOptionView(context, optionContainer, params, 35);
                ov.bindOption(o);
                // Runs after bindOption, so this label is the last content this method sets on the
                // view.
                ov.setContent("段落" + o.getCode());
                ov.setOnOptionClickListener(new PanelOptionView.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(PanelOptionView v) {
                        // Clicks do nothing without a listener; getQuestion() is read when the
                        // click happens, so it reports whatever question is current then.
                        if (optionSelectedListener != null) {
                            optionSelectedListener.onOptionSelected(ParagraphMatchingView.this, getQuestion().getId(), v.getOption().getId());
                        }
                    }
                });

                optionViews.add(ov);
            }
        }
    }

    /**
     * Positions must line up with bindParagraph; more choices than cells makes optionViews.get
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

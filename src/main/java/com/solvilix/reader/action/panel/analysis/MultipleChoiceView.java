/*
 * Lets the user pick an answer to a multiple-choice question. Each choice becomes a full-width
 * view in a LinearLayout, and a click forwards the current question's id and the option's id to
 * the listener. refresh rebinds the choices to their views by position so the selection state
 * shows; the class changes no model state itself.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;
import android.widget.LinearLayout;

import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.PanelOptionView;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceView extends ChoicePanelBase {
    private LinearLayout optionContainer;
    private ArrayList<PanelOptionView> optionViews = new ArrayList<PanelOptionView>();

    /**
     * Stored here for the click handlers, which each read it when clicked.
     */
    private OnOptionSelectedListener listener;

    public MultipleChoiceView(Context context, OnOptionSelectedListener listener) {
        super(context, listener);
        this.listener = listener;
        if (getRootView() != null) {
            optionContainer = (LinearLayout) getRootView().findViewById(R.id.apq_multiple_choice_container);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_apq_multiple_choice;
    }

    @Override
    protected void bindParagraph(QuizQuestion question) {
        if (question != null) {
            List<QuizChoice> options = question.getChoices();
            for (int i = 0; i<options.size(); i++) {
                final QuizChoice o = options.get(i);

                // Full width, with height wrapping the content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                PanelOptionView ov = new PanelOptionView(context, optionContainer, params, 34);
                ov.bindOption(o);
                ov.setOnOptionClickListener(new PanelOptionView.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(PanelOptionView v) {
                        // With no listener, clicks are ignored; getQuestion() is evaluated at
                        // click time.
                        if (listener != null) {
                            listener.onOptionSelected(MultipleChoiceView.this, getQuestion().getId(), v.getOption().getId());
                        }
                    }
                });
                optionViews.add(ov);
            }
        }
    }

    /**
     * Binds with false, as the other exercise views do. Index i must stay within optionViews, so
     * the question cannot have gained choices since bindParagraph.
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

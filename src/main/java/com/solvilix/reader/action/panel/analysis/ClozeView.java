/*
 * Lets the user answer a cloze question. Its choices are laid out in a two-column grid, and a
 * click on one is passed to the listener as the question id plus the option id. refresh rebinds
 * each choice to its view by position so the views follow the choices' current state. The class
 * never changes the choices itself; what the views show moves only when refresh is called.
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

public class ClozeView extends ChoicePanelBase {

    private GridLayout optionContainer;
    private ArrayList<PanelOptionView> optionViews = new ArrayList<PanelOptionView>();
    /**
     * Stored here because each option's click handler needs the listener.
     */
    private OnOptionSelectedListener optionSelectedListener;


    public ClozeView(Context context, OnOptionSelectedListener listener) {
        super(context, listener);
        optionSelectedListener = listener;
        if (getRootView() != null) {
            optionContainer = (GridLayout) getRootView().findViewById(R.id.apq_cloze_option_container);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_apq_cloze;
    }

    @Override
    protected void bindParagraph(QuizQuestion question) {
        if (question != null) {
            List<QuizChoice> options = question.getChoices();
            for (int i=0; i<options.size(); i++) {
                final QuizChoice o = options.get(i);
                // Two equal-weight columns: row i/2, column i%2, so choices 0 and 1 share row 0
                // and choice 2 starts row 1.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i/2), GridLayout.spec(i%2, 1.0F));
                PanelOptionView ov = new PanelOptionView(context, optionContainer, params, 33);
                ov.bindOption(o);
                ov.setOnOptionClickListener(new PanelOptionView.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(PanelOptionView v) {
                        // Without a listener, clicks do nothing. getQuestion() is read at click
                        // time, not when the handler was created.
                        if (optionSelectedListener != null) {
                            optionSelectedListener.onOptionSelected(ClozeView.this, getQuestion().getId(), v.getOption().getId());
                        }

                    }
                });
                optionViews.add(ov);
            }
        }
    }

    /**
     * Binds with false, unlike the analysis views' true. Positions must match those used in
     * bindParagraph, and a question with more choices than views makes optionViews.get throw.
     */
    @Override
    public void refresh() {
        if (getQuestion() != null) {
            int i = 0;
            for (QuizChoice o: getQuestion().getChoices()) {
                PanelOptionView ov = optionViews.get(i);
                ov.bindOptionWithAnswer(o, false);
                i++;
            }
        }
    }


}

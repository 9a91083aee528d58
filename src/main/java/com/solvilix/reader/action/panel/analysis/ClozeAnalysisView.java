/*
 * Shows every choice of a cloze question in a two-column grid for the analysis panel. On refresh
 * it rebinds each choice to its view with the answer flag set to true. Views are created once in
 * bindParagraph and matched to choices by position afterwards.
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

public class ClozeAnalysisView extends BaseAnalysisView {
    private GridLayout optionContainer;
    private ArrayList<PanelOptionView> optionViews = new ArrayList<PanelOptionView>();

    public ClozeAnalysisView(Context context) {
        super(context);
        // The lookup runs after super() because the BaseAnalysisView constructor is what inflates
        // the content layout into the base frame.
        if (getRootView() != null) {
            optionContainer = (GridLayout) getRootView().findViewById(R.id.apq_cloze_option_container);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_apq_cloze_anls;
    }

    @Override
    protected void bindParagraph(QuizQuestion question) {
        if (question != null) {
            List<QuizChoice> options = question.getChoices();
            for (int i=0; i<options.size(); i++) {
                QuizChoice o = options.get(i);
                // Row i/2 and column i%2 with weight 1 split the grid into two equal columns; the
                // third choice, i=2, goes to row 1, column 0.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i/2), GridLayout.spec(i%2, 1.0F));
                PanelOptionView ov = new PanelOptionView(context, optionContainer, params, 33);
                ov.bindOption(o);
                optionViews.add(ov);
            }
        }
    }

    /**
     * Pairs the i-th choice with the i-th view; the question must have no more choices than
     * bindParagraph created views, or optionViews.get throws.
     */
    @Override
    public void refresh() {
        if (getQuestion() != null) {
            int i = 0;
            for (QuizChoice o: getQuestion().getChoices()) {
                PanelOptionView ov = optionViews.get(i);
                ov.bindOptionWithAnswer(o, true);
                i++;
            }
        }
    }
}

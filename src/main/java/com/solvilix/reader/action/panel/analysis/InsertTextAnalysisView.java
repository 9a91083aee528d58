/*
 * Shows every choice of an insert-text question in a two-column grid for the analysis panel. On
 * refresh it rebinds each choice to the view at the same position with the answer flag set to
 * true. Views are built once in bindParagraph and the list is never cleared.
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

public class InsertTextAnalysisView extends BaseAnalysisView {
    private GridLayout optionContainer;
    private ArrayList<PanelOptionView> optionViews = new ArrayList<PanelOptionView>();

    public InsertTextAnalysisView(Context context) {
        super(context);
        // The lookup runs after super() because the base constructor has already inflated the
        // content layout into its frame.
        if (getRootView() != null) {
            optionContainer = (GridLayout) getRootView().findViewById(R.id.apq_insert_text_option_container);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_apq_insert_text;
    }

    @Override
    protected void bindParagraph(QuizQuestion question) {
        if (question != null) {
            List<QuizChoice> options = question.getChoices();
            for (int i = 0; i<options.size(); i++) {
                final QuizChoice o = options.get(i);
                // Row i/2 and column i%2, each column weighted 1; four choices fill a two-by-two
                // grid, with choice 3 at row 1, column 1.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i/2), GridLayout.spec(i%2, 1.0F));
                PanelOptionView ov = new PanelOptionView(context, optionContainer, params, 33);
                ov.bindOption(o);
                optionViews.add(ov);
            }
        }
    }

    /**
     * Relies on choice order matching bindParagraph. More choices than views makes optionViews.get
     * throw; fewer leaves the extra views as they were last bound.
     */
    @Override
    public void refresh() {
        if (getQuestion() != null) {
            int i = 0;
            for (QuizChoice o : getQuestion().getChoices()) {
                PanelOptionView ov = optionViews.get(i);
                ov.bindOptionWithAnswer(o, true);
                i++;
            }
        }
    }
}

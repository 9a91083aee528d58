/*
 * Lists every choice of a multiple-choice question in a LinearLayout for the analysis panel. On
 * refresh it rebinds each choice to the view at its position with the answer flag set to true. The
 * views are created once in bindParagraph, each at full width.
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

public class MultipleChoiceAnalysisView extends BaseAnalysisView {
    private LinearLayout optionContainer;
    private ArrayList<PanelOptionView> optionViews = new ArrayList<PanelOptionView>();

    public MultipleChoiceAnalysisView(Context context) {
        super(context);
        // Found after super() returns, because the BaseAnalysisView constructor inflates the
        // content layout that holds this container.
        if (getRootView() != null) {
            optionContainer = (LinearLayout) getRootView().findViewById(R.id.apq_multiple_choice_container);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_apq_multiple_choice_anls;
    }

    @Override
    protected void bindParagraph(QuizQuestion question) {
        if (question != null) {
            List<QuizChoice> options = question.getChoices();
            for (int i=0; i<options.size(); i++) {
                QuizChoice o = options.get(i);


                // Each option spans the container's width and is as tall as its content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                PanelOptionView ov = new PanelOptionView(context, optionContainer, params, 34);
                ov.bindOption(o);
                optionViews.add(ov);
            }
        }
    }

    /**
     * Matches choices to views by index; the question must not have more choices than were bound,
     * or optionViews.get throws.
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

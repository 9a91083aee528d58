/*
 * Shows the correct answer of a banked-cloze question in the analysis panel. bindParagraph builds
 * an option view for the correct choice, passing the root view as its parent argument. refresh
 * then rebinds that view with the answer flag set to true, where the exercise views pass false.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.PanelOptionView;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;

public class BankedClozeAnalysisView extends BaseAnalysisView {
    private PanelOptionView optionView;

    public BankedClozeAnalysisView(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_apq_banked_cloze_anls;
    }

    /**
     * Creates one view for each correct choice; when several choices are correct, optionView keeps
     * only the view created last.
     */
    @Override
    protected void bindParagraph(QuizQuestion question) {
        if (question != null) {
            for(QuizChoice o: question.getChoices()) {
                if (o.isCorrect()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    PanelOptionView ov = new PanelOptionView(context, (ViewGroup) getRootView(), params, 33);
                    ov.bindOption(o);
                    optionView = ov;
                }
            }
        }
    }

    /**
     * Writes every correct choice into the single kept view in list order, so with several correct
     * choices the last one is what stays bound. optionView is still null when bindParagraph saw no
     * correct choice, and this loop only reaches it for a correct choice, so the choices must not
     * gain a correct one between the two calls.
     */
    @Override
    public void refresh() {
        if (getQuestion() != null) {
            for(QuizChoice o: getQuestion().getChoices()) {
                if (o.isCorrect()) {
                    optionView.bindOptionWithAnswer(o, true);
                }
            }
        }
    }
}

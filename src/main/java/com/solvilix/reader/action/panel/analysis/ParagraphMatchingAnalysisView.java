/*
 * For a paragraph-matching question, shows the code of the correct paragraph and of the paragraph
 * the user selected, each prefixed with the same fixed label. No option views are built; refresh
 * writes both text views directly from the choices.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;

public class ParagraphMatchingAnalysisView extends BaseAnalysisView {
    private TextView answerView;
    private TextView userAnswerView;
    public ParagraphMatchingAnalysisView(Context context) {
        super(context);
        if (getRootView() != null) {
            answerView = (TextView) getRootView().findViewById(R.id.apq_paragraph_info_matching_answer);
            userAnswerView = (TextView) getRootView().findViewById(R.id.apq_paragraph_info_matching_user_answer);

        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_apq_paragraph_info_matching_anls;
    }

    /**
     * Nothing to bind here: both answers are written in refresh.
     */
    @Override
    protected void bindParagraph(QuizQuestion paragraph) {

    }

    @Override
    public void refresh() {
        // Each matching choice overwrites the text, so with several correct or selected choices
        // the last one in list order wins. With none selected, the user-answer view keeps whatever
        // it showed before. The null checks cover the views not having been looked up when the
        // root view was null.
        if (getQuestion() != null) {
            for(QuizChoice o: getQuestion().getChoices()) {
                if (o.isCorrect() && answerView != null) {
                    answerView.setText("段落" + o.getCode());

                }
                if (o.isSelected() && userAnswerView != null) {
                    userAnswerView.setText("段落" + o.getCode());
                }
            }
        }
    }
}

/*
 * Shows only the correct answer of a sentence-cloze question. bindParagraph adds a view for each
 * correct choice straight into the root view, and answerView keeps the last one. refresh binds
 * each correct choice into answerView with a true flag.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.PanelOptionView;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;

import java.util.List;

public class SentenceClozeAnlsPanel extends BaseAnalysisView
{
    private PanelOptionView answerView;
    public SentenceClozeAnlsPanel(Context context)
    {
        super(context);
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.layout_apq_sentence_cloze_anls;
    }

    @Override
    protected void bindParagraph(QuizQuestion paragraph)
    {
        if(paragraph != null)
        {
            List<QuizChoice> choices = paragraph.getChoices();
            for(QuizChoice choice : choices)
            {
                // With several correct choices, each gets a view but only the last stays in
                // answerView. refresh then binds them all into that one view, so the last binding
                // wins. With none, answerView stays null, and refresh never reaches it because no
                // choice is correct.
                if(choice.isCorrect())
                {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    // The root view itself must be a ViewGroup, since views are added to it
                    // directly.
                    PanelOptionView choiceView = new PanelOptionView(context, (ViewGroup)getRootView(), params, 33);
                    choiceView.bindOption(choice);
                    answerView = choiceView;
                }
            }
        }
    }

    @Override
    public void refresh()
    {
        QuizQuestion question = getQuestion();
        if(question != null)
        {
            List<QuizChoice> choices = question.getChoices();
            for(QuizChoice choice : choices)
            {
                if(choice.isCorrect())
                {
                    answerView.bindOptionWithAnswer(choice, true);
                }
            }
        }
    }
}
